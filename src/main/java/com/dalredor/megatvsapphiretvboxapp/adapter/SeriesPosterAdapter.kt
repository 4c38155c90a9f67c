/*
 * Binds a list of series into a row of poster tiles, plus a separate "view all" tile chosen when
 * an item's streamType matches AppConst.POSTER_TYPE_VIEW_ALL. Each poster bind works out the adult
 * lock from the category, then uses that result to decide whether to load the cover with Coil,
 * show the rating, show the favourite marker and set the click action. A click opens
 * SeriesInfoActivity, or asks for the parental password first. On submit, the password dialog
 * calls back into this adapter, which reopens the item through currentlySelectedPosition. A long
 * click opens a full-screen popup that adds or removes the favourite, in the Firebase Realtime
 * Database or the local store depending on Common.getAppStoragePreferenceMode; the
 * addOrRemoveFavorite field carries the result of the status check to the popup's click. Focus
 * listeners share two main-thread handlers that every focus change clears, so only the newest
 * tile's delayed lift, marquee and background-colour work runs.
 */
package com.dalredor.megatvsapphiretvboxapp.adapter

import androidx.palette.graphics.Palette
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import coil.dispose
import coil.request.ImageRequest
import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.recyclerview.widget.RecyclerView

import coil.request.ErrorResult
import coil.request.SuccessResult

import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.activity.DashboardTVActivity
import com.dalredor.megatvsapphiretvboxapp.activity.SeriesInfoActivity
import com.dalredor.megatvsapphiretvboxapp.activity.ViewAllVODActivity
import com.dalredor.megatvsapphiretvboxapp.callback.CustomKeyboardCallbackListener
import com.dalredor.megatvsapphiretvboxapp.model.SeriesDBModel
import com.dalredor.megatvsapphiretvboxapp.repository.MyCustomRepositoryClass
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common

/**
 * seriesList may be null and is then treated as an empty row. posterBGColorPalleteView is the view
 * whose background colour is animated on focus. rowIndex is reported to DashboardTVActivity and
 * also gates the dashboard refresh after a Firebase delete. firebaseDBReference and rootNode form
 * the base of the favourites path. categoryName is forwarded only to ViewAllVODActivity.
 */
class SeriesPosterAdapter(
    val context: Context,
    val seriesList: ArrayList<SeriesDBModel>?,
    private val posterBGColorPalleteView: View,
    val rowIndex: Int,
    private val lifecycleScope: LifecycleCoroutineScope,
    val repo: MyCustomRepositoryClass?,
    private val firebaseDBReference: DatabaseReference?,
    private val rootNode: String,
    private val categoryName: String?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(),
    CustomKeyboardCallbackListener {
    /**
     * getItemViewType returns one of these two values. onCreateViewHolder checks only for
     * TYPE_MOVIE_POSTER (0); every other value gets the view-all layout.
     */
    private val TYPE_SHOW_ALL = 1
    private var TYPE_MOVIE_POSTER = 0
    /**
     * Both handlers post to the main looper. handlerGetBitmap holds the 300 ms post-focus step,
     * and handler holds the one-second marquee and colour step queued from it. Every focus change
     * calls removeCallbacksAndMessages(null) on both, which cancels whatever the previously
     * focused tile still had pending.
     */
    private var handler: Handler? = null
    private var handlerGetBitmap: Handler? = null
    /**
     * Holds the most recent long-press popup and is replaced on each long click. Action clicks
     * dismiss it, and updateFavoriteStatusInPopUpWindow checks isShowing on it before relabelling.
     */
    private var popupWindow: PopupWindow? = null
    /**
     * These four fields point into the current popup's layout, so the popup focus listener and the
     * favourite-status checks can recolour or relabel them after the popup is built.
     */
    private var iv_add_to_fav: ImageView? = null
    var tv_add_to_fav: TextView? = null
    private var iv_view_details: ImageView? = null
    private var tv_view_details: TextView? = null
    /**
     * Set to "add" or "remove" by a status check. The empty string means no status is known yet,
     * and the add-to-favourites click then does nothing.
     */
    var addOrRemoveFavorite = ""
    /**
     * Stays -1 until a tile is clicked or long-clicked. If the password submit arrives while it is
     * still -1, the list lookup throws inside proceedToSeriesInfoActivity's try blocks and no
     * screen opens.
     */
    private var currentlySelectedPosition = -1
    /**
     * These three are filled from the chosen item on click and on long click. selectedStreamID is
     * what updateFavoriteStatusInPopUpWindow matches against in Firebase mode.
     */
    private var selectedStreamType = ""
    var selectedStreamID = ""
    var selectedCategoryID = ""

    init {
        handler = Handler(Looper.getMainLooper())
        handlerGetBitmap = Handler(Looper.getMainLooper())
    }

    override fun getItemCount(): Int {
        // A null list gives zero items, so no bind or view-type lookup runs.
        return seriesList?.size ?: 0
    }

    override fun getItemViewType(position: Int): Int {
        // A null model, or one with any other streamType, is drawn as a normal poster.
        return if (seriesList?.get(position)?.streamType == AppConst.POSTER_TYPE_VIEW_ALL) {
            TYPE_SHOW_ALL
        } else TYPE_MOVIE_POSTER
    }

    /**
     * Scans from the start and rebinds only the first position whose seriesID equals streamID. It
     * does nothing for a null or empty list or when no item matches, and any exception is
     * swallowed.
     */
    fun notifyItemPosition(streamID: String) {
        try {
            val list = seriesList
            if (!list.isNullOrEmpty()) {
                val listSize: Int = list.size
                for (i in 0 until listSize) {
                    if (list[i].seriesID == streamID) {
                        notifyItemChanged(i)
                        break
                    }
                }
            }
        } catch (_: Exception) {
        }
    }

    /**
     * Refreshes every item whose series ID is contained in streamIDList
     * */
    fun notifyStreamIDs(streamIDList: ArrayList<String>) {
        // For each requested ID, rebinds the first matching position. For example, IDs ["7","9"]
        // matching positions 2 and 5 call notifyItemChanged(2) and then notifyItemChanged(5). A
        // repeated ID rebinds the same tile again, and the cost is IDs times list size.
        try {
            for (i in streamIDList.indices) {
                for (j in 0 until (seriesList?.size ?: 0)) {
                    if (streamIDList[i] == seriesList?.get(j)?.seriesID.toString()) {
                        notifyItemChanged(j)
                        break
                    }
                }
            }
        } catch (_: Exception) {
        }
    }

    /**
     * The position captured in the click and long-click lambdas is the one at bind time. The
     * lambdas read the list again by that index when they fire.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (getItemViewType(position) == TYPE_MOVIE_POSTER) {
            if (holder is PosterViewHolder) {
                // A missing model falls back to a default SeriesDBModel, and each field read below
                // falls back to an empty string.
                val model: SeriesDBModel = seriesList?.get(position) ?: SeriesDBModel()
                val poster = seriesList?.get(position)?.cover ?: ""
                val streamID = seriesList?.get(position)?.seriesID ?: ""
                val movieName = seriesList?.get(position)?.name ?: ""
                val categoryID = seriesList?.get(position)?.categoryId ?: ""
                // This runs before the other steps because it also toggles the lock overlay, and
                // its result decides the secondary title, whether the poster loads and what a
                // click does.
                val isMovieAdult = checkStreamBlockStatus(holder, model)
                holder.tvMovieName.text = movieName
                // Adult tiles get a blank secondary title so nothing identifies the item behind
                // the lock.
                holder.tvMovieNameSecondary?.text = if (!isMovieAdult) movieName else ""
                checkRating(holder, model)
                loadPoster(isMovieAdult, holder, poster)
                // In local storage mode this only launches a coroutine, so the favourite icon may
                // update after the bind returns.
                checkFavoriteStatus(streamID, holder, categoryID)

                // The position is stored before the password dialog opens, because
                // onSubmitButtonPressed reads it to open this same item.
                holder.rlOuter.setOnClickListener {
                    currentlySelectedPosition = position
                    if (!isMovieAdult) {
                        proceedToSeriesInfoActivity(position)
                    } else {
                        showPasswordDialog()
                    }
                }

                // Returning true consumes the long press, so the tile's click listener does not
                // also fire. The two try blocks keep a failed selection update from stopping the
                // popup.
                holder.rlOuter.setOnLongClickListener {
                    try {
                        currentlySelectedPosition = position
                        selectedStreamType = seriesList?.get(position)?.streamType ?: ""
                        selectedCategoryID = seriesList?.get(position)?.categoryId ?: ""
                        selectedStreamID = seriesList?.get(position)?.seriesID ?: ""
                    } catch (_: Exception) {
                    }
                    try {
                        showAddToFavPopup(
                            streamID,
                            seriesList?.get(position)?.categoryId,
                            position,
                            seriesList?.get(position)?.cover,
                            seriesList?.get(position)?.name,
                            holder, isMovieAdult
                        )
                    } catch (_: Exception) {
                    }
                    true
                }

                // A new listener is made on each bind so it captures this holder's views and the
                // current position.
                holder.rlOuter.onFocusChangeListener = OnFocusChangeAccountListener(
                    holder, rowIndex, position
                )
            }
        } else if (holder is ShowAllViewHolder) {
            // The category comes from the item just before the view-all tile, so this tile expects
            // at least one series item ahead of it. At position 0 the lookup throws.
            holder.rlOuter?.setOnClickListener {
                val categoryID = seriesList?.get(position - 1)?.categoryId ?: ""
                // The adult flag travels as the string "true" or "false", not as a boolean extra.
                val isAdult = if (Common.isAdultContent(categoryID)) "true" else "false"
                // An empty category ID means no screen is opened.
                if (categoryID.isNotEmpty()) {
                    context.startActivity(
                        Intent(context, ViewAllVODActivity::class.java)
                            .putExtra(
                                "category_id",
                                categoryID
                            ).putExtra("is_adult", isAdult).putExtra("category_name", categoryName).putExtra("type","series")
                    )
                }
            }
            holder.rlOuter?.onFocusChangeListener = OnFocusChangeAccountListenerShowAllViewHolder(
                holder, rowIndex, position
            )
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        // Poster tiles inflate poster_sub; every other view type inflates custom_poster_view_all.
        return if (viewType == TYPE_MOVIE_POSTER) {
            val itemView: View =
                LayoutInflater.from(context).inflate(R.layout.poster_sub, parent, false)
            PosterViewHolder(itemView)
        } else {
            val itemView: View =
                LayoutInflater.from(context).inflate(R.layout.custom_poster_view_all, parent, false)
            ShowAllViewHolder(itemView)
        }
    }

    /**
     * rlOuter is the tile root that takes clicks, long clicks and focus. iv_playlist_icon is the
     * Coil target, and it is also the bitmap source for the palette colour.
     */
    inner class PosterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var iv_playlist_icon: ImageView = itemView.findViewById(R.id.iv_playlist_icon)
        var rlOuter: ConstraintLayout = itemView.findViewById(R.id.rl_outer)
        var cardView: CardView = itemView.findViewById(R.id.cardView)
        var tvMovieName: TextView = itemView.findViewById(R.id.tv_movie_name)
        var tvRating: TextView = itemView.findViewById(R.id.tv_rating)
        var tvMovieNameSecondary: TextView? = itemView.findViewById<View>(R.id.tv_movie_name_secondary) as TextView
        var ivFavorite: ImageView? = itemView.findViewById(R.id.iv_add_to_fav)
        var shadowTop: View? = itemView.findViewById(R.id.shadow_top)
        var containerLock: LinearLayout? = itemView.findViewById(R.id.container_lock)
    }

    /**
     * Below function will check series rating
     */
    private fun checkRating(holder: PosterViewHolder, series: SeriesDBModel) {
        // Worked cases: null, empty or "0" hides the rating; "7" becomes "7.0"; "7.5" is shown as
        // given. Only a one-character rating gets ".0" appended.
        try {
            if (!series.rating.isNullOrEmpty()) {
                if (series.rating == "0") {
                    holder.tvRating.visibility = View.GONE
                } else {
                    if (series.rating?.length == 1) {
                        holder.tvRating.text = "${series.rating}.0"
                    } else {
                        holder.tvRating.text = series.rating
                    }
                    holder.tvRating.visibility = View.VISIBLE
                }
            } else {
                holder.tvRating.visibility = View.GONE
            }
        } catch (_: Exception) {
        }
    }

    /**
     * Below function will check for block status
     */
    private fun checkStreamBlockStatus(
        holder: PosterViewHolder,
        series: SeriesDBModel?
    ): Boolean {
        // The flag stays false if the adult check itself throws. Once it is assigned, a failure
        // while updating views still returns the assigned value.
        var isAdult = false
        try {
            // A category ID containing "custom" is checked through refCatId instead. For example,
            // categoryId "custom_3" with refCatId "12" tests "12", and a null refCatId tests "".
            isAdult = if (series?.categoryId != null && series.categoryId!!
                    .contains("custom")
            ) {
                Common.isAdultContent(series.refCatId ?: "")
            } else {
                Common.isAdultContent(
                    series?.categoryId ?: ""
                )
            }
            // The shadow and lock overlay appear only on adult tiles, and the secondary title is
            // shown or hidden to match.
            holder.shadowTop?.visibility = if (isAdult) View.VISIBLE else View.GONE
            holder.containerLock?.visibility = if (isAdult) View.VISIBLE else View.GONE
            if (isAdult) {
                holder.tvMovieNameSecondary?.let {
                    it.visibility = View.GONE
                }
            } else {
                holder.tvMovieNameSecondary?.let {
                    it.visibility = View.VISIBLE
                }
            }
        } catch (_: Exception) {
        }
        return isAdult
    }

    /**
     * Opens the series info screen for the item at the given position
     */
    private fun proceedToSeriesInfoActivity(position: Int) {
        // The selection fields are filled in their own try so a lookup failure there does not skip
        // the attempt to open the screen.
        try {
            selectedStreamType =
                seriesList?.get(position)?.streamType ?: ""
            selectedCategoryID =
                seriesList?.get(position)?.categoryId ?: ""
            selectedStreamID =
                seriesList?.get(position)?.seriesID ?: ""
        } catch (_: Exception) {
        }
        try {
            // These globals are set before the screen starts so that, when the series screen
            // returns, the caller can tell which category to refresh.
            AppConst.seriesFragmentResumedFrom = ""
            AppConst.seriesCategoryIDToNotify =
                seriesList?.get(position)?.categoryId ?: ""
            // Every extra is read from the list at call time, and any of them may be null.
            // SeriesInfoActivity reads them by these exact keys.
            context.startActivity(
                Intent(context, SeriesInfoActivity::class.java)
                    .putExtra(
                        "num",
                        seriesList?.get(position)?.num
                    )
                    .putExtra(
                        "name",
                        seriesList?.get(position)?.name
                    )
                    .putExtra(
                        "streamType",
                        seriesList?.get(position)?.streamType
                    )
                    .putExtra(
                        "seriesID",
                        seriesList?.get(position)?.seriesID
                    )
                    .putExtra(
                        "cover",
                        seriesList?.get(position)?.cover
                    )
                    .putExtra(
                        "plot",
                        seriesList?.get(position)?.plot
                    )
                    .putExtra(
                        "cast",
                        seriesList?.get(position)?.cast
                    )
                    .putExtra(
                        "director",
                        seriesList?.get(position)?.director
                    )
                    .putExtra(
                        "genre",
                        seriesList?.get(position)?.genre
                    )
                    .putExtra(
                        "releaseDate",
                        seriesList?.get(position)?.releaseDate
                    )
                    .putExtra(
                        "lastModified",
                        seriesList?.get(position)?.last_modified
                    )
                    .putExtra(
                        "rating",
                        seriesList?.get(position)?.rating
                    )
                    .putExtra(
                        "categoryID",
                        seriesList?.get(position)?.categoryId
                    )
                    .putExtra(
                        "youtubeTrailer",
                        seriesList?.get(position)?.youTubeTrailer
                    )
                    .putExtra(
                        "backdrop",
                        seriesList?.get(position)?.backdrop
                    )
                    .putExtra(
                        "tmdbID",
                        seriesList?.get(position)?.tmdbID
                    )
            )
            // Closes the long-press popup when the screen was opened through its View details
            // item. Without a popup this is a no-op.
            popupWindow?.dismiss()
        } catch (e: Exception) {
        }
    }

    /**
     * Below function will show pop up window as soon as user long click on particular view
     */
    private fun showAddToFavPopup(
        streamID: String, categoryID: String?, position: Int,
        poster: String?,
        name: String?, holder: PosterViewHolder,
        isMovieAdult: Boolean
    ) {
        // The layout is inflated with no parent because the PopupWindow hosts it at full screen
        // size.
        val popupView = LayoutInflater.from(context).inflate(R.layout.show_add_to_fav_popup, null)
        // Create the PopupWindow
        popupWindow = PopupWindow(context).apply {
            contentView = popupView
        }

        //set the animationStyle on popupWindow
        popupWindow?.animationStyle = R.style.Animation
        popupWindow?.width = ViewGroup.LayoutParams.MATCH_PARENT
        popupWindow?.height = ViewGroup.LayoutParams.MATCH_PARENT
        // The popup ignores touch but takes focus, so its four items are reached by key focus and
        // the focus listener below drives their highlight.
        popupWindow?.isTouchable = false
        popupWindow?.isFocusable = true
        val clWatchNow =
            popupView.findViewById<ConstraintLayout>(R.id.cl_watch_now) as ConstraintLayout
        val clWatchTrailer =
            popupView.findViewById<ConstraintLayout>(R.id.cl_watch_trailer) as ConstraintLayout
        val clAddToFav =
            popupView.findViewById<ConstraintLayout>(R.id.cl_add_to_fav) as ConstraintLayout
        val clViewDetails =
            popupView.findViewById<ConstraintLayout>(R.id.cl_view_details) as ConstraintLayout

        val shadowTop = popupView.findViewById<View>(R.id.shadow_top)
        // These are stored in fields instead of locals because the popup focus listener and the
        // favourite-status checks update them after this method returns.
        tv_add_to_fav = popupView.findViewById<TextView>(R.id.tv_add_to_fav)
        tv_view_details = popupView.findViewById<TextView>(R.id.tv_view_details)
        iv_add_to_fav = popupView.findViewById<ImageView>(R.id.iv_add_to_fav)
        iv_view_details = popupView.findViewById<ImageView>(R.id.iv_view_details)

        val ivPoster = popupView.findViewById<ImageView>(R.id.iv_poster)
        val tvMovieName = popupView.findViewById<TextView>(R.id.tv_movie_name)
        val tvMovieNameSecondary = popupView.findViewById<TextView>(R.id.tv_movie_name_secondary)

        // One listener instance is shared by all four items and tells them apart by view id.
        val popupClickListener = OnFocusChangeAccountListenerPopup()

        clWatchNow.onFocusChangeListener = popupClickListener
        clWatchTrailer.onFocusChangeListener = popupClickListener
        clAddToFav.onFocusChangeListener = popupClickListener
        clViewDetails.onFocusChangeListener = popupClickListener
        tvMovieName.text = name

        // Adult items start no image request in the popup. The shadow covers the poster area and
        // the secondary title is hidden.
        if (isMovieAdult) {
            shadowTop.visibility = View.VISIBLE
            tvMovieNameSecondary.visibility = View.GONE
        } else {
            // A null URL becomes "". The placeholder, error and fallback all use the same
            // drawable, so a failed load still fills the poster area.
            val posterURL = poster ?: ""
            shadowTop.visibility = View.GONE
            try {
                val imageLoader = coil.Coil.imageLoader(ivPoster.context)
                val request = ImageRequest.Builder(ivPoster.context).data(posterURL).target(ivPoster)
                request.placeholder(R.drawable.bg_poster_loading_failed)
                request.error(R.drawable.bg_poster_loading_failed)
                request.fallback(R.drawable.bg_poster_loading_failed)
                request.scale(coil.size.Scale.FILL)
                request.crossfade(750)
                request.allowRgb565(false)
                request.allowHardware(true)
                // On success the listener hides the secondary title; on error it shows it with
                // blank text.
                request.listener(showAddToFavPosterListener(isMovieAdult, tvMovieNameSecondary))
                imageLoader.enqueue(request.build())
            } catch (_: Exception) {
            }
        }

        // Show whether the series is already in favourites
        try {
            // In Firebase mode the status is worked out only when the context is
            // DashboardTVActivity. Otherwise addOrRemoveFavorite keeps whatever value the previous
            // check left.
            when (Common.getAppStoragePreferenceMode(context)) {
                AppConst.APP_STORAGE_PREF_MODE_FIREBASE -> {
                    if (context is DashboardTVActivity) {
                        var isStreamAvailable = ""
                        // A linear scan of the in-memory favourites for a matching seriesID. The
                        // first match is enough to switch the label to remove.
                        for (i in AppConst.seriesFavouritesList) {
                            if (i.seriesID == streamID) {
                                isStreamAvailable = "available"
                                break
                            }
                        }
                        if (isStreamAvailable == "available") {
                            tv_add_to_fav?.text = context.getString(R.string.remove_fav)
                            addOrRemoveFavorite = "remove"
                        } else {
                            tv_add_to_fav?.text = context.getString(R.string.add_fav)
                            addOrRemoveFavorite = "add"
                        }
                    }
                }

                // Unlike the Firebase branch, this branch only clears addOrRemoveFavorite; the
                // check it starts sets it and tv_add_to_fav.
                AppConst.APP_STORAGE_PREF_MODE_LOCAL -> {
                    addOrRemoveFavorite = ""
                    checkFavoriteStatusFromLocalDB(streamID, categoryID, holder, "long_click")
                }
            }
        } catch (_: Exception) {
        }

        clAddToFav.setOnClickListener {
            // The action depends on addOrRemoveFavorite as set by the last status check. In local
            // mode that check runs asynchronously; a click before it returns does nothing.
            if (addOrRemoveFavorite.isEmpty()) {
                return@setOnClickListener
            }
            // The local-store operations run in lifecycleScope on the main dispatcher, so they are
            // cancelled with the owning lifecycle. Each receives this adapter so it can call back
            // into it.
            if (addOrRemoveFavorite == "remove") {
                when (Common.getAppStoragePreferenceMode(context)) {
                    AppConst.APP_STORAGE_PREF_MODE_FIREBASE -> {
                        deleteFavoriteFromFirebaseRealtimeDatabase(streamID, holder, position,categoryID)
                    }

                    AppConst.APP_STORAGE_PREF_MODE_LOCAL -> {
                        lifecycleScope.launch(Dispatchers.Main) {
                            removeSeriesFromLocalDb(this@SeriesPosterAdapter, position,categoryID, streamID, holder)
                        }
                    }
                }
            } else {
                when (Common.getAppStoragePreferenceMode(context)) {
                    AppConst.APP_STORAGE_PREF_MODE_FIREBASE -> {
                        addFavoriteIntoFirebaseRealtimeDatabase(streamID, holder)
                    }

                    AppConst.APP_STORAGE_PREF_MODE_LOCAL -> {
                        lifecycleScope.launch(Dispatchers.Main) {
                            addSeriesToLocalDb(
                                holder,
                                this@SeriesPosterAdapter,
                                categoryID,
                                streamID,
                                position,
                                name
                            )
                        }
                    }
                }
            }
            // The popup closes as soon as the action starts, without waiting for the database
            // write or the coroutine to finish.
            popupWindow?.dismiss()
        }
        // For non-adult items this reuses the tile's own click, which records the position and
        // opens SeriesInfoActivity. For adult items the password dialog opens and the popup stays
        // up.
        clViewDetails.setOnClickListener {
            if (!isMovieAdult) {
                holder.rlOuter.performClick()
                popupWindow?.dismiss()
            } else {
                showPasswordDialog()
            }
        }

        // Show the popup in the centre of the screen
        popupWindow?.setBackgroundDrawable(null)
        // Centred with zero offsets. The popup fills the screen because its width and height were
        // set to MATCH_PARENT.
        popupWindow?.showAtLocation(
            popupView,
            Gravity.CENTER,
            0,
            0
        )
    }

    /**
     * Below function will add item to favourites in firebase
     */
    private fun addFavoriteIntoFirebaseRealtimeDatabase(
        streamID: String,
        holder: PosterViewHolder
    ) {
        // Writes one child, key streamID with the current epoch time in whole seconds as its
        // value, under rootNode/PARENT_PATH_FAV/CHILD_PATH_SERIES. For example, 12,345 ms gives
        // 12. updateChildren merges this child into the node, so other favourites under it stay. A
        // null reference skips the write.
        try {
            val categoryRef = firebaseDBReference?.child(rootNode)
                ?.child(AppConst.PARENT_PATH_FAV)
                ?.child(AppConst.CHILD_PATH_SERIES)

            val updates: MutableMap<String, Any> = HashMap()
            updates[streamID] = System.currentTimeMillis() / 1000
            categoryRef?.updateChildren(updates, FavoriteCompletionListener(holder))
        } catch (_: Exception) {
        }
    }

    /**
     * Below function will delete item from firebase
     */
    private fun deleteFavoriteFromFirebaseRealtimeDatabase(
        streamID: String,
        holder: PosterViewHolder,
        position: Int,
        categoryID: String?
    ) {
        // Removes only the streamID child under rootNode/PARENT_PATH_FAV/CHILD_PATH_SERIES. A null
        // database reference or streamID chain does nothing.
        try {
            val categoryRef = firebaseDBReference?.child(rootNode)
                ?.child(AppConst.PARENT_PATH_FAV)
                ?.child(AppConst.CHILD_PATH_SERIES)
                ?.child(streamID)

            // The icon is hidden only when error is null. The
            // dashboard row is refreshed only for row 0 in DashboardTVActivity.
            categoryRef?.removeValue(object : DatabaseReference.CompletionListener {
                override fun onComplete(error: DatabaseError?, ref: DatabaseReference) {
                    if (error != null) return
                    /**
                     * Refresh the dashboard series row of this category:
                     */
                    if (context is DashboardTVActivity && rowIndex == 0) {
                        try {
                            if (seriesList.isNullOrEmpty()) {
                                val activity = context as DashboardTVActivity
                                activity.notifySeriesRowWithCategoryID(categoryID ?: "")
                            } else {
                                val activity = context as DashboardTVActivity
                                activity.notifySeriesRowWithCategoryID(categoryID ?: "")
                            }
                        } catch (e: Exception) {
                        }
                    }
                    holder.ivFavorite?.visibility = View.GONE
                }
            })
        } catch (_: Exception) {
        }
    }

    /**
     * Both views are nullable, so the layout may omit them and the calls on them are skipped.
     */
    inner class ShowAllViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var rlOuter: ConstraintLayout? = itemView.findViewById(R.id.rl_outer)
        var tvTitle: TextView? = itemView.findViewById(R.id.tv_title)
        var background: View? = itemView.findViewById(R.id.background)
    }

    /**
     * On focus the view-all tile gets the primary background and reports its row to the dashboard.
     * On focus loss it returns to the secondary background.
     */
    inner class OnFocusChangeAccountListenerShowAllViewHolder(
        private val viewHolder: ShowAllViewHolder, private val index: Int, private val positionItems: Int
    ) : View.OnFocusChangeListener {
        @SuppressLint("ResourceType")
        override fun onFocusChange(v: View, hasFocus: Boolean) {
            try {
                // Clears every pending callback on both shared handlers, so a poster that lost
                // focus cannot still lift, start its marquee or recolour the background.
                handler?.removeCallbacksAndMessages(null)
                handlerGetBitmap?.removeCallbacksAndMessages(null)
            } catch (_: Exception) {
            }
            if (hasFocus) {
                // The focused position is written to a global so other screens can read the
                // current item index.
                AppConst.CURRENT_ITEM_INDEX = positionItems
                viewHolder.background?.setBackgroundResource(R.drawable.shape_solid_primary_50)
                if (context is DashboardTVActivity) {
                    val activity = context as DashboardTVActivity
                    activity.onReceiveRowIndex(index)
                }
            } else {
                viewHolder.background?.setBackgroundResource(R.drawable.shape_solid_secondary_fixed_dim)
            }
        }
    }

    /**
     * The tile's views are cached when the listener is created, which binds this listener to one
     * holder's views for as long as that holder keeps it.
     */
    inner class OnFocusChangeAccountListener(
        viewHolder: PosterViewHolder,
        private val index: Int,
        private val positionItems: Int
    ) : View.OnFocusChangeListener {

        private val view: View = viewHolder.rlOuter
        private val tvMovieName: TextView = viewHolder.tvMovieName
        private val cardView: CardView = viewHolder.cardView
        private val iv_playlist_icon: ImageView = viewHolder.iv_playlist_icon

        /**
         * Animates translationY from its current value to toValue over 200 ms. Focus passes the
         * poster_focused_translation_y dimension, and focus loss passes 0.
         */
        private fun performScaleYAnimation(toValue: Float) {
            val view = view
            val objectAnimator = ObjectAnimator.ofFloat(view, "translationY", toValue)
            objectAnimator.duration = 200
            objectAnimator.start()
        }

        @SuppressLint("ResourceType")
        override fun onFocusChange(v: View, hasFocus: Boolean) {
            try {
                handler?.removeCallbacksAndMessages(null)
                handlerGetBitmap?.removeCallbacksAndMessages(null)
            } catch (_: Exception) {
            }
            if (hasFocus) {
                AppConst.CURRENT_ITEM_INDEX = positionItems
                // Performing scale-in and translation animation
                if (context is DashboardTVActivity) {
                    val activity = context as DashboardTVActivity
                    activity.onReceiveRowIndex(index)
                }
                // The lift waits 300 ms. If focus moves on sooner, the next focus change clears
                // this callback and the tile never moves.
                handlerGetBitmap?.postDelayed({
                    performScaleYAnimation(context.resources.getDimensionPixelSize(R.dimen.poster_focused_translation_y).toFloat())

                    // The poster is read through the view's drawing cache, and Palette builds the
                    // palette asynchronously. One second after that finishes, the marquee starts
                    // and the background colour animates.
                    if (AppConst.useColorPickerEffect) {
                        try {
                        iv_playlist_icon.isDrawingCacheEnabled = true
                        // Retrieve the bitmap from the ImageView
                        val drawable = iv_playlist_icon.getDrawingCache()
                            Palette.from(drawable).generate { palette ->
                                handler?.postDelayed({
                                    // Start marquee custom poster titles
                                    try {
                                        tvMovieName.isSelected = true
                                    } catch (_: Exception) {
                                    }

                                    try {
                                        // A row index of -2 gets the marquee without the
                                        // background colour change.
                                        if (index != -2) {
                                            // Starts from the view's current solid colour, or from
                                            // 0 (fully transparent) when the background is not a
                                            // ColorDrawable. The animation then runs to the
                                            // palette's dominant colour.
                                            val colorFrom =
                                                if (posterBGColorPalleteView.background is ColorDrawable) (posterBGColorPalleteView.background as ColorDrawable).color else 0

                                            // Get the color from the palette
                                            val colorTo = palette?.getDominantColor(1)
                                            // Create an ObjectAnimator to transition between the colors
                                            val colorAnimation = ObjectAnimator.ofObject(
                                                posterBGColorPalleteView,
                                                "backgroundColor",
                                                ArgbEvaluator(),
                                                colorFrom,
                                                colorTo
                                            )
                                            colorAnimation.duration = 1000
                                            colorAnimation.start()
                                        }
                                    } catch (_: Exception) {
                                    }
                                }, 1e3.toLong())
                            }
                        } catch (e: Exception) {
                        }
                    } else {
                        // Without the colour effect, only the marquee starts one second after the
                        // lift step runs.
                        handler?.postDelayed({
                            // Start marquee custom poster titles
                            try {
                                tvMovieName.isSelected = true
                            } catch (_: Exception) {
                            }
                        }, 1e3.toLong())
                    }
                }, 300L)
            } else {
                // On focus loss the tile moves back to a translationY of 0 and the marquee stops,
                // with no delay.
                performScaleYAnimation(0f)
                try {
                    tvMovieName.isSelected = false
                } catch (_: Exception) {
                }
            }
        }

    }

    /**
     * Scales a focused popup item to 1.15 and back to 1.0 on focus loss, each over 300 ms. The
     * add-to-favourites and details items also switch their icon tint and text colour.
     */
    inner class OnFocusChangeAccountListenerPopup : View.OnFocusChangeListener {

        private fun performScaleXAnimation(toScale: Float, view: View) {
            val objectAnimator = ObjectAnimator.ofFloat(view, "scaleX", toScale)
            objectAnimator.duration = 300
            objectAnimator.start()
        }

        private fun performScaleYAnimation(toScale: Float, view: View) {
            val objectAnimator = ObjectAnimator.ofFloat(view, "scaleY", toScale)
            objectAnimator.duration = 300
            objectAnimator.start()
        }

        override fun onFocusChange(view: View, hasFocus: Boolean) {
            if (hasFocus) {
                // Watch now and watch trailer change only in scale, not in colour.
                if (view.id == R.id.cl_watch_now || view.id == R.id.cl_watch_trailer) {

                } else if (view.id == R.id.cl_add_to_fav) {
                    // The tint uses SRC_IN, so the icon's shape keeps its alpha and takes the
                    // solid white colour.
                    iv_add_to_fav?.setColorFilter(
                        ResourcesCompat.getColor(
                            context.resources,
                            R.color.white,
                            null
                        ), PorterDuff.Mode.SRC_IN
                    )
                    tv_add_to_fav?.setTextColor(
                        ResourcesCompat.getColor(
                            context.resources,
                            R.color.white,
                            null
                        )
                    )
                } else if (view.id == R.id.cl_view_details) {
                    iv_view_details?.setColorFilter(
                        ResourcesCompat.getColor(
                            context.resources,
                            R.color.white,
                            null
                        ), PorterDuff.Mode.SRC_IN
                    )
                    tv_view_details?.setTextColor(
                        ResourcesCompat.getColor(
                            context.resources,
                            R.color.white,
                            null
                        )
                    )
                }
                performScaleXAnimation(1.15f, view)
                performScaleYAnimation(1.15f, view)
            } else {
                // On focus loss, colours are restored from the theme's text_color attribute, not
                // from a fixed colour resource.
                val selectedOne =
                    Common.getColorAccordingToTheme(context, R.attr.text_color)

                if (view.id == R.id.cl_watch_now || view.id == R.id.cl_watch_trailer) {

                } else if (view.id == R.id.cl_add_to_fav) {
                    iv_add_to_fav?.setColorFilter(selectedOne)
                    tv_add_to_fav?.setTextColor(selectedOne)
                } else if (view.id == R.id.cl_view_details) {
                    iv_view_details?.setColorFilter(selectedOne)
                    tv_view_details?.setTextColor(selectedOne)
                }
                performScaleXAnimation(1.0f, view)
                performScaleYAnimation(1.0f, view)
            }
        }
    }

    /**
     * Cancelling the password dialog leaves the current tile and popup unchanged.
     */
    override fun onCancelButtonPressed() {

    }

    /**
     * Opens whichever item was last clicked or long-clicked, using the position stored in
     * currentlySelectedPosition.
     */
    override fun onSubmitButtonPressed() {
        proceedToSeriesInfoActivity(currentlySelectedPosition)
    }

    /**
     * Update Add to fav/remove fav in popup view
     */
    fun updateFavoriteStatusInPopUpWindow() {
        // Does nothing unless the popup is currently showing.
        try {
            if (popupWindow != null && popupWindow!!.isShowing) {
                when (Common.getAppStoragePreferenceMode(context)) {
                    AppConst.APP_STORAGE_PREF_MODE_FIREBASE -> {
                        // Firebase mode looks up selectedStreamID, the ID stored by the last click
                        // or long click, in the in-memory favourites.
                        var isStreamAvailable = ""
                        for (i in AppConst.seriesFavouritesList) {
                            if (i.seriesID == selectedStreamID) {
                                isStreamAvailable = "available"
                                break
                            }
                        }
                        if (isStreamAvailable == "available") {
                            tv_add_to_fav?.text = context.getString(R.string.remove_fav)
                            addOrRemoveFavorite = "remove"
                        } else {
                            tv_add_to_fav?.text = context.getString(R.string.add_fav)
                            addOrRemoveFavorite = "add"
                        }
                    }

                    AppConst.APP_STORAGE_PREF_MODE_LOCAL -> {
                        lifecycleScope.launch(Dispatchers.Main) {
                            // Local mode loads the favourites on the IO dispatcher, then switches
                            // back to main to relabel. A non-empty result means remove; null or
                            // empty means add.
                            val favList = withContext(Dispatchers.IO) {
                                loadLocalSeriesFavourites(this@SeriesPosterAdapter)
                            }
                            if ((favList?.size ?: 0) > 0) {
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
     * Below function will check particular item available in local fav or not
     */
    private fun checkFavoriteStatusFromLocalDB(
        streamID: String,
        categoryID: String?,
        holder: PosterViewHolder,
        calledFrom: String
    ) {
        // Runs on the main dispatcher inside lifecycleScope. calledFrom is passed through
        // unchanged: showAddToFavPopup passes "long_click" and the bind path passes "".
        lifecycleScope.launch(Dispatchers.Main) {
            checkLocalDbFavouriteStatus(calledFrom, this@SeriesPosterAdapter, holder, streamID, categoryID)
        }
    }

    /**
     * Below function will check whether particular series is available in favorite or not:
     */
    private fun checkFavoriteStatus(
        streamID: String,
        holder: PosterViewHolder,
        catID: String
    ) {
        // Firebase mode shows the marker only on DashboardTVActivity, after a linear scan of
        // AppConst.seriesFavouritesList. Local mode hands off to the asynchronous check.
        try {
            when (Common.getAppStoragePreferenceMode(context)) {
                AppConst.APP_STORAGE_PREF_MODE_FIREBASE -> {
                    if (context is DashboardTVActivity) {
                        var isStreamAvailable = ""
                        for (i in AppConst.seriesFavouritesList) {
                            if (i.seriesID == streamID) {
                                isStreamAvailable = "available"
                                break
                            }
                        }
                        if (isStreamAvailable == "available") {
                            holder.ivFavorite?.visibility = View.VISIBLE
                        } else {
                            holder.ivFavorite?.visibility = View.GONE
                        }
                    }
                }

                AppConst.APP_STORAGE_PREF_MODE_LOCAL -> {
                    checkFavoriteStatusFromLocalDB(streamID, catID, holder, "")
                }
            }
        } catch (_: Exception) {
        }
    }

    /**
     * Non-adult tiles load the cover into the holder's image with the same request settings as the
     * popup. The listener toggles the secondary title to match the load result.
     */
    private fun loadPoster(isMovieAdult: Boolean, holder: PosterViewHolder, posterURL: String) {
        // Adult tiles skip the image request entirely; the holder's image is cleared instead.
        if (!isMovieAdult) {
            try {
                val imageLoader = coil.Coil.imageLoader(holder.iv_playlist_icon.context)
                val request = ImageRequest.Builder(holder.iv_playlist_icon.context).data(posterURL).target(holder.iv_playlist_icon)
                request.placeholder(R.drawable.bg_poster_loading_failed)
                request.error(R.drawable.bg_poster_loading_failed)
                request.fallback(R.drawable.bg_poster_loading_failed)
                request.scale(coil.size.Scale.FILL)
                request.crossfade(750)
                request.allowRgb565(false)
                request.allowHardware(true)
                request.listener(posterLoadListener(isMovieAdult, holder))
                imageLoader.enqueue(request.build())
            } catch (_: Exception) {
            }
        } else {
            // The holder may be recycled from a non-adult tile, so its pending Coil request is
            // cancelled first. Otherwise an old poster could still arrive on a locked tile.
            holder.iv_playlist_icon.dispose()
            holder.iv_playlist_icon.setImageDrawable(null)
            holder.tvMovieNameSecondary?.let {
                it.visibility = View.GONE
            }
        }
    }

    /**
     * Below function is prompting user to enter parental password
     */
    private fun showPasswordDialog() {
        // This adapter is passed as the callback, so the dialog's submit and cancel buttons land
        // in onSubmitButtonPressed and onCancelButtonPressed.
        Common.showPasswordDialog(context, this, lifecycleScope)
    }

    /**
     * Used only by the popup poster. The title view is captured here because the result arrives
     * after the popup has been built.
     */
    private fun showAddToFavPosterListener(isMovieAdult: Boolean, tvMovieNameSecondary: TextView) =
        object : ImageRequest.Listener {
            override fun onError(request: ImageRequest, result: ErrorResult) {
                try {
                    // After a failed load the secondary title is made visible but with empty text.
                    tvMovieNameSecondary.text = ""
                    tvMovieNameSecondary.visibility = View.VISIBLE
                } catch (_: Exception) {
                }
            }

            override fun onSuccess(request: ImageRequest, result: SuccessResult) {
                try {
                    tvMovieNameSecondary.visibility = View.GONE
                } catch (_: Exception) {
                }
            }
        }

    /**
     * Used only by the tile poster. Success hides the secondary title and error shows it, leaving
     * its text as the bind set it.
     */
    private fun posterLoadListener(isMovieAdult: Boolean, holder: PosterViewHolder) =
        object : ImageRequest.Listener {
            override fun onError(request: ImageRequest, result: ErrorResult) {
                try {
                    holder.tvMovieNameSecondary?.let {
                        it.visibility = View.VISIBLE
                    }
                } catch (_: Exception) {
                }
            }

            override fun onSuccess(request: ImageRequest, result: SuccessResult) {
                try {
                    holder.tvMovieNameSecondary?.let {
                        it.visibility = View.GONE
                    }
                } catch (_: Exception) {
                }
            }
        }


}
