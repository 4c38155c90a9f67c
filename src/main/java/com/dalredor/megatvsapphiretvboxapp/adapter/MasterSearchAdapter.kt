/*
 * Binds search results (live channels, movies and series) to poster tiles in a RecyclerView and
 * handles their clicks, long clicks and focus. Each bind decides whether a tile is locked, then
 * fills the title, rating, image and favourite mark, and attaches listeners that read searchList
 * again by position when they fire. A click opens the series, movie or live player activity. On a
 * locked tile a click first opens the password dialog, and its success callback reads the
 * selected* fields this class writes. A long click opens a full-screen popup whose favourite
 * action follows addOrRemoveFavorite, which is set at once in Firebase mode or later by a
 * coroutine in local mode. Favourite reads use the shared AppConst lists or repo, and writes go to
 * DashboardTVActivity's database reference or to repo.
 */
package com.dalredor.megatvsapphiretvboxapp.adapter

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.ProgressBar
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.recyclerview.widget.RecyclerView
import coil.Coil
import coil.dispose
import coil.request.ErrorResult
import coil.request.ImageRequest
import coil.request.SuccessResult
import coil.size.Scale
import com.google.firebase.database.DatabaseReference
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.activity.DashboardTVActivity
import com.dalredor.megatvsapphiretvboxapp.activity.LiveTVChannelPlayerActivityIJK
import com.dalredor.megatvsapphiretvboxapp.activity.MoviesInfoActivity
import com.dalredor.megatvsapphiretvboxapp.activity.SeriesInfoActivity
import com.dalredor.megatvsapphiretvboxapp.callback.CustomKeyboardCallbackListener
import com.dalredor.megatvsapphiretvboxapp.model.FavouriteDBModel
import com.dalredor.megatvsapphiretvboxapp.model.LiveStreamsDBModel
import com.dalredor.megatvsapphiretvboxapp.model.SearchMoviesSeriesModelClass
import com.dalredor.megatvsapphiretvboxapp.repository.MyCustomRepositoryClass
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.jetbrains.annotations.NotNull
import org.jetbrains.annotations.Nullable

/**
 * The adapter passes itself as the CustomKeyboardCallbackListener to the password dialog.
 * searchList is held by reference and may be null, which the adapter treats as an empty list. rq,
 * together with the context being a DashboardTVActivity, decides whether a live item opens the
 * player.
 */
@Suppress("DEPRECATION")
class MasterSearchAdapter(
    @NotNull val context: Context,
    @Nullable val searchList: java.util.ArrayList<SearchMoviesSeriesModelClass>?,
    @NotNull private val lifecycleScope: LifecycleCoroutineScope,
    @Nullable val repo: MyCustomRepositoryClass?,
    @NotNull val type: String,
    val rq: Boolean
) : RecyclerView.Adapter<MasterSearchAdapter.ViewHolder>(), CustomKeyboardCallbackListener {
    /**
     * Holds the popup from the most recent long click. Each long click builds a new one and
     * overwrites this reference. proceedToInfoActivity and the popup's own actions dismiss
     * whatever it points to.
     */
    @Nullable
    private var popupWindow: PopupWindow? = null
    /**
     * Holds the full EPG popup. Each showFullEPGDialog call replaces it with a new window.
     */
    @Nullable
    private var popupWindowEPG: PopupWindow? = null
    /**
     * Holds the add/remove label of the latest popup. It is written during popup setup, by
     * checkFavoriteStatusFromLocalDB for long clicks and by updateFavoriteStatusInPopUpWindow. The
     * popup focus listener recolours it.
     */
    @Nullable
    var tv_add_to_fav: TextView? = null
    /**
     * Holds the view-details label of the latest popup, which the popup focus listener recolours.
     */
    @Nullable
    private var tv_view_details: TextView? = null
    /**
     * Holds the favourite icon of the latest popup, tinted white on focus and given the theme text
     * colour when focus leaves.
     */
    @Nullable
    private var iv_add_to_fav: ImageView? = null
    /**
     * Holds the view-details icon of the latest popup, tinted the same way as iv_add_to_fav.
     */
    @Nullable
    private var iv_view_details: ImageView? = null

    /**
     * Runs the delayed title selection after a tile gains focus. It is shared by all tile focus
     * listeners, and every focus change clears it, so only the last focused tile's callback can
     * run.
     */
    @NotNull
    private val handler: Handler = Handler(Looper.getMainLooper())

    /**
     * Runs the 300 ms delayed lift of a focused tile. Like handler, it is cleared on every focus
     * change of any tile.
     */
    @NotNull
    private val handlerGetBitmap: Handler = Handler(Looper.getMainLooper())

    /**
     * Holds "add" or "remove" once a popup favourite check has finished. The add-to-fav click
     * treats any value other than "remove", including the initial empty string, as an add.
     */
    @NotNull
    var addOrRemoveFavorite: String = ""

    /**
     * These three selected fields are copied from the item on a click, a long click or an info
     * launch. updateFavoriteStatusInPopUpWindow reads them to recheck the open popup.
     */
    @NotNull
    private var selectedStreamType: String = ""

    @NotNull
    private var selectedStreamID: String = ""

    @NotNull
    private var selectedCategoryID: String = ""
    /**
     * Set when a locked tile is clicked or when view details is chosen for a locked item.
     * onSubmitButtonPressed hands it to proceedToInfoActivity. -1 means no tile has been chosen
     * yet.
     */
    private var selectedPosition: Int = -1

    override fun onCreateViewHolder(@NotNull parent: ViewGroup, viewType: Int): ViewHolder {
        // Every item uses the same poster_sub layout, whatever viewType is.
        val convertView =
            LayoutInflater.from(parent.context).inflate(R.layout.poster_sub, parent, false)
        return ViewHolder(convertView)
    }

    override fun getItemCount(): Int {
        // A null list gives a count of 0, so the RecyclerView shows nothing.
        return searchList?.size ?: 0
    }

    /**
     * Empties the caller's own ArrayList, because searchList is the same object passed to the
     * constructor, and then redraws every row. With a null list only the refresh runs. Any
     * exception is swallowed.
     */
    fun clearDataSet() {
        try {
            searchList?.clear()
            notifyDataSetChanged()
        } catch (e: Exception) {
        }
    }

    /**
     * For each ID, refreshes only the first position whose streamID matches, because of the break.
     * For example, IDs ["7","9"] against list IDs ["9","7","7"] refresh position 1 and then 0, and
     * position 2 is left as it was. Nothing happens for a null or empty list.
     */
    fun notifyItemAtIndex(@NotNull moviesStreamIDsToNotify: ArrayList<String>) {
        if (!searchList.isNullOrEmpty()) {
            for (i in moviesStreamIDsToNotify.indices) {
                for (j in searchList.indices) {
                    val sID = moviesStreamIDsToNotify[i]
                    val sObj = searchList[j]?.streamID
                    if (sID == sObj) {
                        notifyItemChanged(j)
                        break
                    }
                }
            }
        }
    }

    /**
     * Each field falls back to an empty string so the steps below never see null. Any exception
     * leaves the tile partly bound, because the catch is empty.
     */
    override fun onBindViewHolder(@NotNull holder: ViewHolder, @SuppressLint("RecyclerView") position: Int) {
        // A one-slot array holds the lock state that the click and long-click lambdas read when
        // they fire. It is written once per bind, before the listeners are attached.
        val isStreamBlocked = BooleanArray(1)
        try {
            // Guards against RecyclerView.NO_POSITION (-1), which would make every get(position)
            // below throw.
            if (position != RecyclerView.NO_POSITION) {
                val categoryID = searchList?.get(position)?.categoryID ?: ""
                val streamType = searchList?.get(position)?.type ?: ""
                val refCatID = searchList?.get(position)?.refCatID ?: ""
                val customSid = searchList?.get(position)?.customSid ?: ""
                val posterUrl = searchList?.get(position)?.cover ?: ""
                val posterName = searchList?.get(position)?.name ?: ""
                val streamID = searchList?.get(position)?.streamID ?: ""
                val rating = searchList?.get(position)?.rating ?: ""

                // The lock check runs first because the secondary title, the image request and the
                // click routing below all depend on its result.
                isStreamBlocked[0] = checkStreamBlockStatus(holder, categoryID, refCatID, customSid, streamType)

                holder.tvMovieName.text = posterName
                // Locked tiles get an empty secondary title. Unlocked tiles repeat the name there,
                // and it stays visible only if the image fails to load.
                holder.tvMovieNameSecondary?.text = if (!isStreamBlocked[0]) posterName else ""

                setRating(rating, holder)
                setStreamIcon(streamType, holder, posterUrl, isStreamBlocked[0])
                checkFavoriteStatus(streamType, streamID, holder, categoryID)

                // Unlocked tiles open their details at once. Locked tiles store the stream ID, the
                // position and the type first, so the password dialog's success callback can
                // reopen this item.
                holder.rlOuter.setOnClickListener {
                    if (!isStreamBlocked[0]) {
                        proceedToInfoActivity(position)
                    } else {
                        selectedStreamID = streamID
                        selectedPosition = position
                        selectedStreamType = searchList?.get(position)?.type ?: ""
                        showPasswordDialog()
                    }
                }
                // The selection is recorded before the popup opens, so
                // updateFavoriteStatusInPopUpWindow can recheck this item. Returning true consumes
                // the long press, so no click follows it.
                holder.rlOuter.setOnLongClickListener {
                    try {
                        selectedStreamType = searchList?.get(position)?.type ?: ""
                        selectedCategoryID = searchList?.get(position)?.categoryID ?: ""
                        selectedStreamID = searchList?.get(position)?.streamID ?: ""
                    } catch (e: Exception) {
                    }
                    try {
                        // num reaches the popup as an Int through toIntOrNull. A non-numeric value
                        // such as "12a" becomes null and is later stored as the string "null" in a
                        // local live favourite.
                        showAddToFavPopup(
                            streamID,
                            searchList?.get(position)?.categoryID,
                            position,
                            searchList?.get(position)?.cover,
                            searchList?.get(position)?.name,
                            holder,
                            searchList?.get(position)?.type,
                            isStreamBlocked[0],
                            searchList?.get(position)?.num?.toIntOrNull()
                        )
                    } catch (e: Exception) {
                    }
                    true
                }
                // A new listener is created on every bind, holding this holder's views and the
                // bound position.
                holder.rlOuter.onFocusChangeListener = OnFocusChangeAccountListener(holder, position, searchList?.get(position)?.type)
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Chooses which ID is tested with Common.isAdultContent. Category IDs containing "custom" use
     * refCatID for series and customSid for other types, and all other items use categoryID
     * itself. For example, categoryID "custom_3" with type "series" tests refCatID. The overlay
     * views are then shown or hidden, since the holder may have been recycled from a tile with the
     * other state. If anything throws, the tile is treated as not locked.
     */
    private fun checkStreamBlockStatus(holder: ViewHolder, categoryID: String, refCatID: String, customSid: String, streamType: String) : Boolean {
        var isStreamBlocked = false
        try {
            isStreamBlocked = if (categoryID.contains("custom")) {
                if (streamType == "series") {
                    Common.isAdultContent(refCatID)
                } else {
                    Common.isAdultContent(customSid)
                }
            } else {
                Common.isAdultContent(categoryID)
            }
            if (isStreamBlocked) {
                holder.shadowTop?.visibility = View.VISIBLE
                holder.containerLock?.visibility = View.VISIBLE
                holder.tvMovieNameSecondary?.visibility = View.GONE
            } else {
                holder.tvMovieNameSecondary?.visibility = View.VISIBLE
                holder.shadowTop?.visibility = View.GONE
                holder.containerLock?.visibility = View.GONE
            }
        } catch (e: Exception) {
        }
        return isStreamBlocked
    }

    /**
     * A one-character rating gets ".0" added, so "7" becomes "7.0", while "7.5" or "10" are shown
     * unchanged. Only an empty string or exactly "0" hides the view, so "0.0" is still shown.
     * Visibility is set on every path because the holder may show a rating from a previous item.
     */
    private fun setRating(rating: String, holder: ViewHolder) {
        try {
            if (rating.isNotEmpty()) {
                if (rating != "0") {
                    if (rating.length == 1) {
                        holder.tvMovieRating?.text = "$rating.0"
                    } else {
                        holder.tvMovieRating?.text = rating
                    }
                    holder.tvMovieRating?.visibility = View.VISIBLE
                } else {
                    holder.tvMovieRating?.visibility = View.GONE
                }
            } else {
                holder.tvMovieRating?.visibility = View.GONE
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Live and created_live items use the channel icon view, and every other type uses the
     * playlist poster view. Both visibilities are set on each bind because the same holder can
     * switch between a channel and a poster when it is recycled.
     */
    private fun setStreamIcon(streamType: String, holder: ViewHolder, posterURL: String, isStreamBlocked: Boolean) {
        if (streamType == "live" || streamType == "created_live") {
            holder.iv_playlist_icon.visibility = View.GONE
            holder.iv_channel_icon.visibility = View.VISIBLE
            try {
                // Locked items never request an image. A pending one is cancelled, the placeholder
                // is shown and the secondary title hidden.
                if (!isStreamBlocked) {
                    loadImage(ivChannelIcon = holder.iv_channel_icon, isStreamBlocked = isStreamBlocked, posterURL = posterURL, tvMovieNameSecondary = holder.tvMovieNameSecondary)
                } else {
                    holder.iv_channel_icon.dispose()
                    holder.iv_channel_icon.setImageResource(R.drawable.bg_poster_loading_failed)
                    holder.tvMovieNameSecondary?.visibility = View.GONE
                }
            } catch (e: Exception) {
            }
        } else { // vod/series/movie/movies
            // This branch mirrors the live branch for the poster view. A locked item clears any
            // pending request on the playlist view and shows the placeholder.
            holder.iv_channel_icon.visibility = View.GONE
            holder.iv_playlist_icon.visibility = View.VISIBLE
            try {
                if (!isStreamBlocked) {
                    loadImage(ivChannelIcon = holder.iv_playlist_icon, isStreamBlocked = isStreamBlocked, posterURL = posterURL, tvMovieNameSecondary = holder.tvMovieNameSecondary)
                } else {
                    holder.iv_playlist_icon.dispose()
                    holder.iv_playlist_icon.setImageResource(R.drawable.bg_poster_loading_failed)
                    holder.tvMovieNameSecondary?.visibility = View.GONE
                }
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Builds one Coil request for each bind. The placeholder, error and fallback images are the
     * same drawable, so a missing or failing URL looks like a loading poster. Callers only reach
     * this for unlocked tiles, so isStreamBlocked is false here and the listener always hides the
     * secondary title on success and shows it on error.
     */
    private fun loadImage(ivChannelIcon: ImageView, isStreamBlocked: Boolean, posterURL: String, tvMovieNameSecondary: TextView?) {
        val imageLoader = Coil.imageLoader(ivChannelIcon.context)
        val request = ImageRequest.Builder(ivChannelIcon.context)
            .data(posterURL)
            .target(ivChannelIcon)
            .placeholder(R.drawable.bg_poster_loading_failed)
            .error(R.drawable.bg_poster_loading_failed)
            .fallback(R.drawable.bg_poster_loading_failed)
            .scale(Scale.FIT)
            .crossfade(750)
            .allowHardware(false)
            .allowRgb565(true)
            .listener(
                object : ImageRequest.Listener {
                    override fun onSuccess(request: ImageRequest, result: SuccessResult) {
                        if (!isStreamBlocked) {
                            tvMovieNameSecondary?.visibility = View.GONE
                        }
                    }

                    override fun onError(request: ImageRequest, result: ErrorResult) {
                        if (!isStreamBlocked) {
                            tvMovieNameSecondary?.visibility = View.VISIBLE
                        }
                    }
                }
            )
            .build()
        // The request runs asynchronously, and the result is applied to the target view through
        // the listener above.
        imageLoader.enqueue(request)
    }

    /**
     * In Firebase mode the shared AppConst lists are scanned: live favourites by streamId, series
     * favourites by seriesID and all other types in movie favourites by streamId. An empty list
     * means not a favourite. In local mode the check is handed to repo asynchronously with the
     * type live, series or "vod". In any other mode ivFavorite keeps whatever state the recycled
     * holder had.
     */
    private fun checkFavoriteStatus(streamType: String, streamID: String, holder: ViewHolder, catID: String) {
        when (streamType) {
            "live", "created_live" -> {
                try {
                    if (Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_FIREBASE) {
                        // The string flag acts as a boolean that becomes "available" on the first
                        // match, and the break stops the scan there.
                        var isFavExists = "not_available"
                        for (i in 0 until AppConst.liveFavouritesList.size) {
                            if (AppConst.liveFavouritesList[i].streamId == streamID) {
                                isFavExists = "available"
                                break
                            }
                        }
                        if (isFavExists == "available") {
                            holder.ivFavorite?.visibility = View.VISIBLE
                        } else {
                            holder.ivFavorite?.visibility = View.GONE
                        }
                    }
                    else if (Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_LOCAL) {
                        checkFavoriteStatusFromLocalDB(streamID, catID, streamType, holder, "")
                    }
                } catch (e: Exception) {
                }
            }
            "series" -> {
                if (Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_FIREBASE) {
                    try {
                        var isFavExists = "not_available"
                        for (i in 0 until AppConst.seriesFavouritesList.size) {
                            if (AppConst.seriesFavouritesList[i].seriesID == streamID) {
                                isFavExists = "available"
                                break
                            }
                        }
                        if (isFavExists == "available") {
                            holder.ivFavorite?.visibility = View.VISIBLE
                        } else {
                            holder.ivFavorite?.visibility = View.GONE
                        }
                    } catch (e: Exception) {
                    }
                }
                else if (Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_LOCAL) {
                    checkFavoriteStatusFromLocalDB(streamID, catID, "series", holder, "")
                }
            }
            else -> {
                try {
                    if (Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_FIREBASE) {
                        var isFavExists = "not_available"
                        for (i in 0 until AppConst.movieFavouritesList.size) {
                            if (AppConst.movieFavouritesList[i].streamId == streamID) {
                                isFavExists = "available"
                                break
                            }
                        }
                        if (isFavExists == "available") {
                            holder.ivFavorite?.visibility = View.VISIBLE
                        } else {
                            holder.ivFavorite?.visibility = View.GONE
                        }
                    }
                    else if (Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_LOCAL) {
                        checkFavoriteStatusFromLocalDB(streamID, catID, "vod", holder, "")
                    }
                } catch (e: Exception) {
                }
            }
        }
    }

    /**
     * The repo query runs on Dispatchers.IO, and the result is applied on Main inside
     * lifecycleScope, so it stops if that lifecycle is destroyed. A null repo gives a null list,
     * which counts as not a favourite.
     */
    private fun checkFavoriteStatusFromLocalDB(streamID: String, categoryID: String?, type: String?, holder: ViewHolder, calledFrom: String) {
        lifecycleScope.launch(Dispatchers.Main) {
            val favouriteList = withContext(Dispatchers.IO) {
                repo?.checkFavourite(streamID, categoryID, type, Common.getUserID(context))
            }
            val isFavourite = (favouriteList?.size ?: 0) > 0
            // A long click updates the popup's add/remove entry, otherwise the item's favourite mark
            if (calledFrom == "long_click") {
                if (isFavourite) {
                    tv_add_to_fav?.text = context.getString(R.string.remove_fav)
                    addOrRemoveFavorite = "remove"
                } else {
                    tv_add_to_fav?.text = context.getString(R.string.add_fav)
                    addOrRemoveFavorite = "add"
                }
            } else if (searchList?.getOrNull(holder.adapterPosition)?.streamID == streamID) {
                holder.ivFavorite?.visibility = if (isFavourite) View.VISIBLE else View.GONE
            }
        }
    }

    /**
     * Routes by type. Any type other than live, created_live, movies, movie or vod, including an
     * empty string, opens SeriesInfoActivity. Live types open the player only inside
     * DashboardTVActivity with rq set. The movie types open MoviesInfoActivity. For example, type
     * "series" goes to the first branch and "vod" to the last.
     */
    private fun proceedToInfoActivity(posItem: Int) {
        try {
            selectedStreamType = searchList?.get(posItem)?.type ?: ""
            selectedCategoryID = searchList?.get(posItem)?.categoryID ?: ""
            selectedStreamID = searchList?.get(posItem)?.streamID ?: ""
        } catch (e: Exception) {
        }

        if (searchList?.get(posItem)?.type != "live" && searchList?.get(posItem)?.type != "created_live"
            && searchList?.get(posItem)?.type != "movies" && searchList?.get(posItem)?.type != "movie"
            && searchList?.get(posItem)?.type != "vod") {
            // Before launching, "search" is recorded as the origin and the item's category ID is
            // stored in shared AppConst fields. Each launch overwrites them.
            AppConst.seriesFragmentResumedFrom = "search"
            AppConst.seriesCategoryIDToNotify = searchList?.get(posItem)?.categoryID ?: ""
            val intent = Intent(context, SeriesInfoActivity::class.java)
            // The target activity reads these extras by key, so a renamed key here must be renamed
            // where it is read.
            intent.putExtra("num", searchList?.get(posItem)?.num)
            intent.putExtra("name", searchList?.get(posItem)?.name)
            intent.putExtra("streamType", searchList?.get(posItem)?.type)
            intent.putExtra("seriesID", searchList?.get(posItem)?.streamID)
            intent.putExtra("cover", searchList?.get(posItem)?.cover)
            intent.putExtra("plot", searchList?.get(posItem)?.description)
            intent.putExtra("cast", searchList?.get(posItem)?.cast)
            intent.putExtra("director", searchList?.get(posItem)?.director)
            intent.putExtra("genre", searchList?.get(posItem)?.genre)
            intent.putExtra("releaseDate", searchList?.get(posItem)?.releaseDate)
            intent.putExtra("lastModified", searchList?.get(posItem)?.lastModified)
            intent.putExtra("rating", searchList?.get(posItem)?.rating)
            intent.putExtra("categoryID", searchList?.get(posItem)?.categoryID)
            intent.putExtra("youtubeTrailer", searchList?.get(posItem)?.youtubeTrailer)
            intent.putExtra("backdrop", searchList?.get(posItem)?.backdropPath)
            intent.putExtra("tmdbID", searchList?.get(posItem)?.tmdbID)
            context.startActivity(intent)
            popupWindow?.dismiss()
        }
        else if (searchList?.get(posItem)?.type == "live" || searchList?.get(posItem)?.type == "created_live") {
            // For a live item in any other host, or with rq false, nothing is launched and the
            // popup stays open.
            if (context is DashboardTVActivity && rq) {
                val intent = Intent(context, LiveTVChannelPlayerActivityIJK::class.java)
                intent.putExtra("channel_icon", searchList?.get(posItem)?.cover)
                intent.putExtra("channel_name", searchList?.get(posItem)?.name)
                intent.putExtra("streamID", searchList?.get(posItem)?.streamID)
                intent.putExtra("categoryID", searchList?.get(posItem)?.categoryID)
                intent.putExtra("m3u8_link", searchList?.get(posItem)?.m3u8Link)
                intent.putExtra("ts_link", searchList?.get(posItem)?.tsLink)
                context.startActivity(intent)
                popupWindow?.dismiss()
            }
        }
        else {
            // Builds a one-item LiveStreamsDBModel list and puts it in the shared Common.vodList,
            // replacing the previous list. The same fields also travel as intent extras.
            val list = ArrayList<LiveStreamsDBModel>()
            val movieModel = LiveStreamsDBModel()
            movieModel.name = searchList?.get(posItem)?.name
            movieModel.streamIcon = searchList?.get(posItem)?.cover
            movieModel.streamId = searchList?.get(posItem)?.streamID
            movieModel.streamType = searchList?.get(posItem)?.type
            movieModel.contaiinerExtension = searchList?.get(posItem)?.containerExtension
            movieModel.categoryId = searchList?.get(posItem)?.categoryID
            // Calling toString on a null num gives the string "null", not an empty string.
            movieModel.num = searchList?.get(posItem)?.num.toString()
            movieModel.url = searchList?.get(posItem)?.url
            movieModel.links = searchList?.get(posItem)?.links
            movieModel.ratingFromTen = searchList?.get(posItem)?.rating
            var duration: Long = 0

            // let runs here even when duration is null. Null leaves duration at 0, and any
            // exception from toLong is caught and also leaves 0.
            searchList?.get(posItem)?.duration.let {
                try {
                    if (it != null) {
                        duration =  it.toLong()
                    }
                } catch (e: Exception) {
                }
            }

            movieModel.movieDuraton = duration
            movieModel.tmdbID = searchList?.get(posItem)?.tmdbID
            movieModel.adult = searchList?.get(posItem)?.isAdult()
            movieModel.genre = searchList?.get(posItem)?.genre
            list.add(movieModel)
            Common.vodList = list

            AppConst.moviesFragmentResumedFrom = "search"
            AppConst.moviesCategoryIDToNotify = searchList?.get(posItem)?.categoryID ?: ""
            val intent = Intent(context, MoviesInfoActivity::class.java)
            intent.putExtra("cover", searchList?.get(posItem)?.cover)
            intent.putExtra("title", searchList?.get(posItem)?.name)
            intent.putExtra("streamID", searchList?.get(posItem)?.streamID)
            intent.putExtra("streamType", searchList?.get(posItem)?.type)
            intent.putExtra("containerExtension", searchList?.get(posItem)?.containerExtension)
            intent.putExtra("categoryID", searchList?.get(posItem)?.categoryID)
            intent.putExtra("num", searchList?.get(posItem)?.num.toString())
            intent.putExtra("url", searchList?.get(posItem)?.url)
            // The adapter position is passed as a string, for example "4", rather than as an Int
            // extra.
            intent.putExtra("indexPosition", posItem.toString())
            intent.putExtra("movieRating", searchList?.get(posItem)?.rating)
            intent.putExtra("tmdbID", searchList?.get(posItem)?.tmdbID)
            intent.putExtra("isAdult", searchList?.get(posItem)?.isAdult())
            intent.putExtra("genre", searchList?.get(posItem)?.genre)
            context.startActivity(intent)
            popupWindow?.dismiss()
        }
    }

    private fun showPasswordDialog() {
        // The adapter is the dialog's callback, so a successful entry comes back through
        // onSubmitButtonPressed.
        Common.showPasswordDialog(context, this, lifecycleScope)
    }

    /**
     * Called by the password dialog on success. It depends on selectedPosition written by the last
     * click on a locked tile or by view details in its popup.
     */
    override fun onSubmitButtonPressed() {
        proceedToInfoActivity(selectedPosition)
    }

    /**
     * Cancelling does nothing, and the selected fields keep their values until the next click or
     * long click writes them.
     */
    override fun onCancelButtonPressed() {}

    /**
     * A new full-screen PopupWindow is built on every long click and replaces the popupWindow
     * reference. It is focusable, so D-pad keys go to its rows, and it is not touchable. The
     * inflated views are stored in adapter fields, which the focus listener and the async
     * favourite checks then use.
     */
    private fun showAddToFavPopup(streamID: String, categoryID: String?, position: Int, streamIcon: String?, name: String?, holder: ViewHolder, type: String?, isStreamBlocked: Boolean, num: Int?) {
        val layout = LayoutInflater.from(context).inflate(R.layout.show_add_to_fav_popup, null)
        popupWindow = PopupWindow(context)
        popupWindow!!.contentView = layout
        popupWindow?.animationStyle = R.style.Animation
        popupWindow?.width = ViewGroup.LayoutParams.MATCH_PARENT
        popupWindow?.height = ViewGroup.LayoutParams.MATCH_PARENT
        popupWindow?.isTouchable = false
        popupWindow?.isFocusable = true

        val clWatchNow: ConstraintLayout = layout.findViewById(R.id.cl_watch_now)
        val clWatchTrailer: ConstraintLayout = layout.findViewById(R.id.cl_watch_trailer)
        val clAddFav: ConstraintLayout = layout.findViewById(R.id.cl_add_to_fav)
        val clViewDetails: ConstraintLayout = layout.findViewById(R.id.cl_view_details)
        val ivPoster: ImageView = layout.findViewById(R.id.iv_poster)
        val ivLockIcon: ImageView? = layout.findViewById(R.id.iv_lock_icon)
        val shadowTop: View = layout.findViewById(R.id.shadow_top)
        val tvMovieName: TextView = layout.findViewById(R.id.tv_movie_name)
        val tvMovieNameSecondary: TextView = layout.findViewById(R.id.tv_movie_name_secondary)
        // These assignments point the adapter-wide fields at this popup's views, replacing those
        // of any earlier popup.
        tv_add_to_fav = layout.findViewById(R.id.tv_add_to_fav)
        tv_view_details = layout.findViewById(R.id.tv_view_details)
        iv_add_to_fav = layout.findViewById(R.id.iv_add_to_fav)
        iv_view_details = layout.findViewById(R.id.iv_view_details)

        // One listener instance serves all four rows and tells them apart by view ID.
        val onFocusChangeListenerPopup = OnFocusChangeAccountListenerPopup()
        clWatchNow.onFocusChangeListener = onFocusChangeListenerPopup
        clWatchTrailer.onFocusChangeListener = onFocusChangeListenerPopup
        clAddFav.onFocusChangeListener = onFocusChangeListenerPopup
        clViewDetails.onFocusChangeListener = onFocusChangeListenerPopup

        try {
            // For live items the details entry opens the full EPG, so it is relabelled to match.
            if (type == "live" || type == "created_live") {
                tv_view_details?.text = context.getString(R.string.view_full_epg)
            }
        } catch (e: Exception) {
        }
        tvMovieName.text = name

        // For a locked item the shadow is shown, no image is requested and the lock icon keeps its
        // layout visibility. Only unlocked items hide the lock icon.
        if (isStreamBlocked) {
            shadowTop.visibility = View.VISIBLE
            tvMovieNameSecondary.visibility = View.GONE
        } else {
            // A null cover is treated as an empty URL, so the placeholder drawable is shown.
            val posterUrl: String = streamIcon ?: ""
            if (ivLockIcon != null) {
                ivLockIcon.visibility = View.GONE
            }
            try {
                val imageLoader = Coil.imageLoader(ivPoster.context)
                val request = ImageRequest.Builder(ivPoster.context)
                    .data(posterUrl)
                    .target(ivPoster)
                    .placeholder(R.drawable.bg_poster_loading_failed)
                    .error(R.drawable.bg_poster_loading_failed)
                    .fallback(R.drawable.bg_poster_loading_failed)
                    .scale(Scale.FILL)
                    .crossfade(750)
                    .allowHardware(false)
                    .allowRgb565(true)
                    .listener(
                        object : ImageRequest.Listener {
                            override fun onSuccess(request: ImageRequest, result: SuccessResult) {
                                if (!isStreamBlocked) {
                                    tvMovieNameSecondary.visibility = View.GONE
                                }
                            }

                            override fun onError(request: ImageRequest, result: ErrorResult) {
                                if (!isStreamBlocked) {
                                    tvMovieNameSecondary.visibility = View.VISIBLE
                                }
                            }
                        }
                    )
                    .build()
                imageLoader.enqueue(request)
            } catch (e: Exception) {
            }
        }

        // Sets the popup label and addOrRemoveFavorite. Live types check live favourites, the
        // three movie types check movie favourites and every other type checks series favourites.
        // In Firebase mode both are set before the popup shows. In local mode they are set when
        // the repo query returns and keep their earlier values until then.
        when (type) {
            "live", "created_live" -> {
                try {
                    if (Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_FIREBASE) {
                        var isFavExists = "not_available"
                        for (i in 0 until AppConst.liveFavouritesList.size) {
                            if (AppConst.liveFavouritesList[i].streamId == streamID) {
                                isFavExists = "available"
                                break
                            }
                        }
                        if (isFavExists == "available") {
                            tv_add_to_fav?.text = context.getString(R.string.remove_fav)
                            addOrRemoveFavorite = "remove"
                        } else {
                            tv_add_to_fav?.text = context.getString(R.string.add_fav)
                            addOrRemoveFavorite = "add"
                        }
                    }
                    else if (Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_LOCAL) {
                        checkFavoriteStatusFromLocalDB(streamID, categoryID, type, holder, "long_click")
                    }
                } catch (e: Exception) {
                }
            }
            "movies", "vod", "movie" -> {
                if (Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_FIREBASE) {
                    try {
                        var isFavExists = "not_available"
                        for (i in 0 until AppConst.movieFavouritesList.size) {
                            if (AppConst.movieFavouritesList[i].streamId == streamID) {
                                isFavExists = "available"
                                break
                            }
                        }
                        if (isFavExists == "available") {
                            tv_add_to_fav?.text = context.getString(R.string.remove_fav)
                            addOrRemoveFavorite = "remove"
                        } else {
                            tv_add_to_fav?.text = context.getString(R.string.add_fav)
                            addOrRemoveFavorite = "add"
                        }
                    } catch (e: Exception) {
                    }
                }
                else if (Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_LOCAL) {
                    checkFavoriteStatusFromLocalDB(streamID, categoryID, "vod", holder, "long_click")
                }
            }
            else -> {
                if (Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_FIREBASE) {
                    try {
                        var isFavExists = "not_available"
                        for (i in 0 until AppConst.seriesFavouritesList.size) {
                            if (AppConst.seriesFavouritesList[i].seriesID == streamID) {
                                isFavExists = "available"
                                break
                            }
                        }
                        if (isFavExists == "available") {
                            tv_add_to_fav?.text = context.getString(R.string.remove_fav)
                            addOrRemoveFavorite = "remove"
                        } else {
                            tv_add_to_fav?.text = context.getString(R.string.add_fav)
                            addOrRemoveFavorite = "add"
                        }
                    } catch (e: Exception) {
                    }
                }
                else if (Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_LOCAL) {
                    checkFavoriteStatusFromLocalDB(streamID, categoryID, type, holder, "long_click")
                }
            }
        }

        // Dispatches on the same type groups used for the status check above. The popup is
        // dismissed right after the write is started, without waiting for it to finish. Firebase
        // writes update ivFavorite in their completion callbacks. Local writes call
        // notifyItemChanged, so the rebind rechecks the favourite.
        clAddFav.setOnClickListener {
            when (type) {
                "live", "created_live" -> {
                    if (addOrRemoveFavorite == "remove") {
                        if (Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_FIREBASE) {
                            deleteFavoriteFromFirebaseRealtimeDatabase(streamID, holder, type)
                        }
                        else if (Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_LOCAL) {
                            // The live local delete and add call repo on the click's thread, while
                            // the movie and series branches move the repo calls to Dispatchers.IO
                            // before refreshing. Only live changes also call
                            // notifyLeftSideCategoriesAdapter, and only when the host is
                            // DashboardTVActivity.
                            repo?.deleteFavourite(streamID, Common.getUserID(context))
                            notifyItemChanged(position)
                            if (context is DashboardTVActivity) {
                                context.notifyLeftSideCategoriesAdapter(1)
                            }
                        }
                    } else { // add
                        if (Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_FIREBASE) {
                            addFavoriteIntoFirebaseRealtimeDatabase(streamID, holder, type)
                        }
                        else if (Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_LOCAL) {
                            try {
                                val model = FavouriteDBModel()
                                model.categoryID = categoryID
                                model.streamID = streamID
                                // A null num is stored as the string "null".
                                model.num = num.toString()
                                model.name = name
                                model.type = type
                                model.userID = Common.getUserID(context)
                                repo?.addToFavourite(model, type)
                                notifyItemChanged(position)
                                if (context is DashboardTVActivity) {
                                    context.notifyLeftSideCategoriesAdapter(1)
                                }
                            } catch (e: Exception) {
                            }
                        }
                    }
                }
                "movies", "vod", "movie" -> {
                    if (addOrRemoveFavorite == "remove") {
                        if (Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_FIREBASE) {
                            deleteFavoriteFromFirebaseRealtimeDatabase(streamID, holder, type)
                        }
                        else if (Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_LOCAL) {
                            // notifyItemChanged waits until the IO block has returned, so the
                            // rebind's local check already sees the deleted row.
                            lifecycleScope.launch(Dispatchers.Main) {
                                withContext(Dispatchers.IO) {
                                    repo?.deleteFavourite(streamID, Common.getUserID(context))
                                }
                                notifyItemChanged(position)
                            }
                        }
                    } else { // add
                        if (Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_FIREBASE) {
                            addFavoriteIntoFirebaseRealtimeDatabase(streamID, holder, type)
                        }
                        else if (Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_LOCAL) {
                            lifecycleScope.launch(Dispatchers.Main) {
                                withContext(Dispatchers.IO) {
                                    val model = FavouriteDBModel()
                                    model.categoryID = categoryID
                                    model.streamID = streamID
                                    model.name = name
                                    // Every movie variant ("movies", "movie", "vod") is stored
                                    // with the type "vod". This matches the type that
                                    // checkFavoriteStatus queries for these items.
                                    model.type = "vod"
                                    model.userID = Common.getUserID(context)
                                    repo?.addToFavourite(model, "vod")
                                }
                                notifyItemChanged(position)
                            }
                        }
                    }
                }
                else -> {
                    if (addOrRemoveFavorite == "remove") {
                        if (Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_FIREBASE) {
                            deleteFavoriteFromFirebaseRealtimeDatabase(streamID, holder, "series")
                        }
                        else if (Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_LOCAL) {
                            lifecycleScope.launch(Dispatchers.Main) {
                                withContext(Dispatchers.IO) {
                                    repo?.deleteFavourite(streamID, Common.getUserID(context))
                                }
                                notifyItemChanged(position)
                            }
                        }
                    } else { // add
                        if (Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_FIREBASE) {
                            addFavoriteIntoFirebaseRealtimeDatabase(streamID, holder, "series")
                        }
                        else if (Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_LOCAL) {
                            lifecycleScope.launch(Dispatchers.Main) {
                                withContext(Dispatchers.IO) {
                                    val model = FavouriteDBModel()
                                    model.categoryID = categoryID
                                    model.streamID = streamID
                                    model.name = name
                                    // Series favourites are stored as "series", the same type
                                    // checkFavoriteStatus and the popup check use for local series
                                    // lookups.
                                    model.type = "series"
                                    model.userID = Common.getUserID(context)
                                    repo?.addToFavourite(model, "series")
                                }
                                notifyItemChanged(position)
                            }
                        }
                    }
                }
            }
            popupWindow?.dismiss()
        }

        // A live item opens the EPG popup for its epgChannelID. A locked non-live item stores the
        // position and opens the password dialog, leaving this popup open behind it. An unlocked
        // one replays the tile click, which goes through the click listener to
        // proceedToInfoActivity, and then dismisses the popup.
        clViewDetails.setOnClickListener {
            if (type == "live" || type == "created_live") {
                showFullEPGDialog(channelName = name, currentEpgChannelID = searchList?.get(position)?.epgChannelID)
                popupWindow?.dismiss()
            } else {
                if (isStreamBlocked) {
                    selectedPosition = position
                    showPasswordDialog()
                } else {
                    holder.rlOuter.performClick()
                    popupWindow?.dismiss()
                }
            }
        }
        popupWindow?.setBackgroundDrawable(null)
        // The popup is shown centred with no offset.
        popupWindow?.showAtLocation(layout, Gravity.CENTER, 0, 0)
    }

    /**
     * Removes the node at root/PARENT_PATH_FAV/childPath/streamID, where childPath comes from the
     * same type groups as elsewhere. If the context is not a DashboardTVActivity, the cast throws
     * and the catch ends the call without a write. The favourite mark on the given holder is
     * hidden only when the callback reports no error.
     */
    private fun deleteFavoriteFromFirebaseRealtimeDatabase(streamID: String, holder: ViewHolder, type: String) {
        var rootNodeAddress = ""
        try {
            rootNodeAddress = Common.getFirebaseRootNodeAddress(context, AppConst.useMD5forFirebaseEncryption)
        } catch (e: Exception) {
        }
        try {
            val childPath: String = when (type) {
                "live", "created_live" -> AppConst.CHILD_PATH_LIVE
                "movies", "vod", "movie" -> AppConst.CHILD_PATH_MOVIES
                else -> AppConst.CHILD_PATH_SERIES
            }
            val ref: DatabaseReference? = (context as DashboardTVActivity).ref?.child(rootNodeAddress)
                ?.child(AppConst.PARENT_PATH_FAV)?.child(childPath)?.child(streamID)
            ref!!.removeValue { error, _ ->
                if (error == null) {
                    holder.ivFavorite?.visibility = View.GONE
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Uses updateChildren, so only the streamID key under childPath is written and the other
     * favourites there are left untouched. The value is the current time in whole seconds; for
     * example, 1234567 ms becomes 1234. On success the holder's favourite mark is shown.
     */
    private fun addFavoriteIntoFirebaseRealtimeDatabase(streamID: String, holder: ViewHolder, type: String) {
        var rootNodeAddress = ""
        try {
            rootNodeAddress = Common.getFirebaseRootNodeAddress(context, AppConst.useMD5forFirebaseEncryption)
        } catch (e: Exception) {
        }
        try {
            val childPath: String = when (type) {
                "live", "created_live" -> AppConst.CHILD_PATH_LIVE
                "movies", "vod", "movie" -> AppConst.CHILD_PATH_MOVIES
                else -> AppConst.CHILD_PATH_SERIES
            }
            val userRef: DatabaseReference? = (context as DashboardTVActivity).ref?.child(rootNodeAddress)
                ?.child(AppConst.PARENT_PATH_FAV)?.child(childPath)
            val favouriteMap: MutableMap<String, Any> = HashMap()
            favouriteMap[streamID] = System.currentTimeMillis() / 1000

            userRef!!.updateChildren(favouriteMap) { error, _ ->
                if (error == null) {
                    holder.ivFavorite?.visibility = View.VISIBLE
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Builds a new EPG popup on every call. A spinner shows while repo.getEPG runs on
     * Dispatchers.IO, and then the table or the empty message is shown depending on whether the
     * result is null or empty. A null repo gives the empty message.
     */
    fun showFullEPGDialog(@Nullable channelName: String?, @Nullable currentEpgChannelID: String?) {
        val layout = LayoutInflater.from(context).inflate(R.layout.dialog_full_view_epg_tv, null)
        popupWindowEPG = PopupWindow(context)
        popupWindowEPG!!.contentView = layout
        popupWindowEPG?.animationStyle = R.style.Animation
        popupWindowEPG?.width = ViewGroup.LayoutParams.MATCH_PARENT
        popupWindowEPG?.height = ViewGroup.LayoutParams.MATCH_PARENT
        popupWindowEPG?.isTouchable = false
        popupWindowEPG?.isFocusable = true

        val emptyEpg = layout.findViewById<TextView>(R.id.empty_epg)
        val progressBar = layout.findViewById<ProgressBar>(R.id.progress_bar)
        val tableLayout = layout.findViewById<View>(R.id.table_layout)
        val tvChannelName = layout.findViewById<TextView>(R.id.channel_name)

        tvChannelName.text = channelName

        progressBar.visibility = View.VISIBLE
        emptyEpg.visibility = View.GONE

        lifecycleScope.launch(Dispatchers.Main) {
            val epgList = withContext(Dispatchers.IO) {
                repo?.getEPG(currentEpgChannelID)
            }
            progressBar.visibility = View.GONE
            if (epgList.isNullOrEmpty()) {
                tableLayout.visibility = View.GONE
                emptyEpg.visibility = View.VISIBLE
            } else {
                tableLayout.visibility = View.VISIBLE
            }
        }

        popupWindowEPG?.setBackgroundDrawable(null)
        popupWindowEPG?.showAtLocation(layout, Gravity.CENTER, 0, 0)
    }

    /**
     * A focused row grows to 1.15 times its size over 300 ms, and losing focus shrinks it back to
     * 1. The add-to-fav and view-details rows are also tinted white on focus and take the theme
     * text_color when focus leaves. The watch-now and trailer rows only scale.
     */
    inner class OnFocusChangeAccountListenerPopup : View.OnFocusChangeListener {

        private fun performScaleXAnimation(px: Float, value: View) {
            val scaleXAnimator = ObjectAnimator.ofFloat(value, "scaleX", px)
            scaleXAnimator.duration = 300
            scaleXAnimator.start()
        }

        private fun performScaleYAnimation(px: Float, value: View) {
            val scaleYAnimator = ObjectAnimator.ofFloat(value, "scaleY", px)
            scaleYAnimator.duration = 300
            scaleYAnimator.start()
        }

        override fun onFocusChange(@NotNull v: View, hasFocus: Boolean) {
            if (hasFocus) {
                if (v.id == R.id.cl_watch_now || v.id == R.id.cl_watch_trailer) {
                } else if (v.id == R.id.cl_add_to_fav) {
                    // These are the adapter fields, so the tint applies to the most recently built
                    // popup.
                    iv_add_to_fav?.setColorFilter(ResourcesCompat.getColor(context.resources, R.color.white, null), PorterDuff.Mode.SRC_IN)
                    tv_add_to_fav?.setTextColor(ResourcesCompat.getColor(context.resources, R.color.white, null))
                } else if (v.id == R.id.cl_view_details) {
                    iv_view_details?.setColorFilter(ResourcesCompat.getColor(context.resources, R.color.white, null), PorterDuff.Mode.SRC_IN)
                    tv_view_details?.setTextColor(ResourcesCompat.getColor(context.resources, R.color.white, null))
                }
                performScaleXAnimation(1.15f, v)
                performScaleYAnimation(1.15f, v)
            } else {
                val colorPrimary = Common.getColorAccordingToTheme(context, R.attr.text_color)
                if (v.id == R.id.cl_watch_now || v.id == R.id.cl_watch_trailer) {
                } else if (v.id == R.id.cl_add_to_fav) {
                    iv_add_to_fav?.setColorFilter(colorPrimary)
                    tv_add_to_fav?.setTextColor(colorPrimary)
                } else if (v.id == R.id.cl_view_details) {
                    iv_view_details?.setColorFilter(colorPrimary)
                    tv_view_details?.setTextColor(colorPrimary)
                }
                performScaleXAnimation(1f, v)
                performScaleYAnimation(1f, v)
            }
        }
    }

    /**
     * Rechecks the open popup's label from the selected* fields, and does nothing when no popup is
     * showing. Movie types check movie favourites as "vod". Live types check live favourites, and
     * any other type checks series favourites. For example, a selectedStreamType of "series" gives
     * isLive false, so only the series scan can match. In local mode the label changes only when
     * the coroutine finishes.
     */
    fun updateFavoriteStatusInPopUpWindow() {
        try {
            if (popupWindow != null && popupWindow?.isShowing == true) {
                if (selectedStreamType == "movies" || selectedStreamType == "movie" || selectedStreamType == "vod") {
                    if (Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_FIREBASE) {
                        var isFavExists = "not_available"
                        for (i in 0 until AppConst.movieFavouritesList.size) {
                            if (AppConst.movieFavouritesList[i].streamId == selectedStreamID) {
                                isFavExists = "available"
                                break
                            }
                        }
                        if (isFavExists == "available") {
                            tv_add_to_fav?.text = context.getString(R.string.remove_fav)
                            addOrRemoveFavorite = "remove"
                        } else {
                            tv_add_to_fav?.text = context.getString(R.string.add_fav)
                            addOrRemoveFavorite = "add"
                        }
                    }
                    else if (Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_LOCAL) {
                        lifecycleScope.launch(Dispatchers.Main) {
                            val favouriteList = withContext(Dispatchers.IO) {
                                repo?.checkFavourite(selectedStreamID, selectedCategoryID, "vod", Common.getUserID(context))
                            }
                            if ((favouriteList?.size ?: 0) > 0) {
                                tv_add_to_fav?.text = context.getString(R.string.remove_fav)
                                addOrRemoveFavorite = "remove"
                            } else {
                                tv_add_to_fav?.text = context.getString(R.string.add_fav)
                                addOrRemoveFavorite = "add"
                            }
                        }
                    }
                }
                else {
                    // Live types are checked against live favourites, and any other selected
                    // type against series favourites.
                    val isLive = selectedStreamType == "live" || selectedStreamType == "created_live"
                    if (Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_FIREBASE) {
                        var isFavExists = "not_available"
                        for (i in 0 until AppConst.liveFavouritesList.size) {
                            // Both loops run, but the isLive test lets only one of them match.
                            if (isLive && AppConst.liveFavouritesList[i].streamId == selectedStreamID) {
                                isFavExists = "available"
                                break
                            }
                        }
                        for (i in 0 until AppConst.seriesFavouritesList.size) {
                            if (!isLive && AppConst.seriesFavouritesList[i].seriesID == selectedStreamID) {
                                isFavExists = "available"
                                break
                            }
                        }
                        if (isFavExists == "available") {
                            tv_add_to_fav?.text = context.getString(R.string.remove_fav)
                            addOrRemoveFavorite = "remove"
                        } else {
                            tv_add_to_fav?.text = context.getString(R.string.add_fav)
                            addOrRemoveFavorite = "add"
                        }
                    }
                    else if (Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_LOCAL) {
                        lifecycleScope.launch(Dispatchers.Main) {
                            val favouriteList = withContext(Dispatchers.IO) {
                                repo?.checkFavourite(selectedStreamID, selectedCategoryID, if (isLive) selectedStreamType else "series", Common.getUserID(context))
                            }
                            if ((favouriteList?.size ?: 0) > 0) {
                                tv_add_to_fav?.text = context.getString(R.string.remove_fav)
                                addOrRemoveFavorite = "remove"
                            } else {
                                tv_add_to_fav?.text = context.getString(R.string.add_fav)
                                addOrRemoveFavorite = "add"
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Looks up each view once per holder. findViewById returns null for an ID missing from the
     * layout, so the optional views are nullable and are used with ?. throughout. ivFavorite is
     * found by the iv_add_to_fav ID.
     */
    inner class ViewHolder(@NotNull itemView: View) : RecyclerView.ViewHolder(itemView) {
        @NotNull
        var iv_playlist_icon : ImageView = itemView.findViewById(R.id.iv_playlist_icon)

        @NotNull
        var iv_channel_icon : ImageView = itemView.findViewById(R.id.iv_channel_icon)

        @NotNull
        var rlOuter: ConstraintLayout = itemView.findViewById(R.id.rl_outer)

        @NotNull
        var cardView: CardView = itemView.findViewById(R.id.cardView)

        @NotNull
        var tvMovieName: TextView = itemView.findViewById(R.id.tv_movie_name)

        @Nullable
        var tvMovieNameSecondary: TextView? = itemView.findViewById(R.id.tv_movie_name_secondary)

        @Nullable
        var ivFavorite: ImageView? = itemView.findViewById(R.id.iv_add_to_fav)

        @Nullable
        var shadowTop: View? = itemView.findViewById(R.id.shadow_top)

        @Nullable
        var tvMovieRating: TextView? = itemView.findViewById(R.id.tv_rating)

        @Nullable
        var containerLock: LinearLayout? = itemView.findViewById(R.id.container_lock)
    }

    /**
     * Holds one tile's views for its whole lifetime, so a recycled holder gets a fresh listener on
     * each bind. itemIndex is always the bound position here, so the !! below gets an Int on this
     * path.
     */
    inner class OnFocusChangeAccountListener(viewHolder: ViewHolder, @Nullable private val itemIndex: Int?, @Nullable private val streamType: String?) : View.OnFocusChangeListener {
        private val view = viewHolder.rlOuter
        private val tvMovieName = viewHolder.tvMovieName
        private val cardView = viewHolder.cardView
        private val iv_playlist_icon = viewHolder.iv_playlist_icon

        private fun performScaleYAnimation(px: Float) {
            // Moves the tile vertically to px through translationY over 200 ms. It does not scale
            // the tile.
            val scaleYAnimator = ObjectAnimator.ofFloat(view, "translationY", px)
            scaleYAnimator.duration = 200
            scaleYAnimator.start()
        }

        /**
         * Makes tvName visible, then plays a translationY move and an alpha fade from 0 to 1
         * together over 200 ms.
         */
        private fun performScaleYAnimationAndAlpha(px: Float, tvName: TextView, shouldVisibleName: Boolean) {
            val scaleYAnimator = ObjectAnimator.ofFloat(view, "translationY", px)
            val alphaAnimator = ObjectAnimator.ofFloat(view, "alpha", 0.0f, 1.0f)
            tvName.visibility = View.VISIBLE
            val animatorSet = AnimatorSet()
            animatorSet.playTogether(scaleYAnimator, alphaAnimator)
            animatorSet.duration = 200
            animatorSet.start()
        }

        @SuppressLint("ResourceType")
        override fun onFocusChange(@NotNull v: View, hasFocus: Boolean) {
            try {
                // Both handlers are adapter-wide, so clearing them on any focus change, in or out,
                // cancels pending lifts and title selections from other tiles. During fast D-pad
                // scrolling only the last focused tile's callbacks survive.
                handler.removeCallbacksAndMessages(null)
            } catch (e: Exception) {
            }
            try {
                handlerGetBitmap.removeCallbacksAndMessages(null)
            } catch (e: Exception) {
            }

            if (context is DashboardTVActivity) {
                // Inside DashboardTVActivity, every focus change calls
                // pauseRecyclerviewAnimationInMasterSearch with true.
                context.pauseRecyclerviewAnimationInMasterSearch(true)
            }

            if (hasFocus) {
                // Stores the focused position in a shared AppConst field, overwritten by each tile
                // that gains focus.
                AppConst.CURRENT_ITEM_INDEX = itemIndex!!
                // For focus gained at 0 ms, the tile lifts by poster_focused_translation_y at 300
                // ms and its title is selected at 1300 ms. A TextView set to marquee needs to be
                // selected before it scrolls.
                handlerGetBitmap.postDelayed({
                    performScaleYAnimation(context.resources.getDimensionPixelSize(R.dimen.poster_focused_translation_y).toFloat())
                    try {
                        handler.postDelayed({
                            try {
                                tvMovieName.isSelected = true
                            } catch (e: Exception) {
                            }
                        }, 1000)
                    } catch (e: Exception) {
                    }
                }, 300)
            } else {
                // Losing focus moves translationY back to 1f at once, without the 300 ms delay,
                // and deselects the title so it stops scrolling.
                performScaleYAnimation(1.0f)
                try {
                    tvMovieName.isSelected = false
                } catch (e: Exception) {
                }
            }
        }
    }
}
