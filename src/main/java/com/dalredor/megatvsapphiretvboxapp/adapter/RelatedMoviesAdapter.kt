/*
 * Shows a row of related movie posters and lets the user open a movie or change its favourite
 * state. onBindViewHolder fills each item with its poster (loaded with Coil), rating, title,
 * favourite icon and, for adult content, a lock overlay. A click opens MoviesInfoActivity
 * directly, or through the password dialog for a locked item. A long press opens a full-screen
 * popup whose favourite option reads and writes either the in-memory AppConst.movieFavouritesList
 * (Firebase mode) or the repository (local mode). The adapter holds the shared state that ties
 * these steps together: currentlySelectedPosition, the views of the most recent popup and
 * addOrRemoveFavorite.
 */
package com.dalredor.megatvsapphiretvboxapp.adapter

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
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
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.recyclerview.widget.RecyclerView
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.activity.MoviesInfoActivity
import com.dalredor.megatvsapphiretvboxapp.callback.CustomKeyboardCallbackListener
import com.dalredor.megatvsapphiretvboxapp.model.FavouriteDBModel
import com.dalredor.megatvsapphiretvboxapp.model.LiveStreamsDBModel
import com.dalredor.megatvsapphiretvboxapp.repository.MyCustomRepositoryClass
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import coil.dispose
import coil.request.ErrorResult
import coil.request.ImageRequest
import coil.request.SuccessResult
/**
 * A [RecyclerView.Adapter] showing related movies with the poster_sub layout
 */
class RelatedMoviesAdapter(
    val context: Context,
    val relatedMoviesList: ArrayList<LiveStreamsDBModel>,
    private val loginSharedPrefs: SharedPreferences?,
    private val lifecycleScope: LifecycleCoroutineScope,
    val repo: MyCustomRepositoryClass?
) : RecyclerView.Adapter<RelatedMoviesAdapter.ViewHolder>(), CustomKeyboardCallbackListener {
    /**
     * Posts the delayed title selection for a focused item. It is one handler for the whole
     * adapter, so clearing it cancels pending work for every item.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Posts the 200 ms delayed lift of a focused item. Like handler, it is shared by all items and
     * is cleared on every focus change.
     */
    private val handlerGetBitmap = Handler(Looper.getMainLooper())

    /**
     * Holds only the most recent popup. Each long press replaces it, and it is dismissed after a
     * favourite action or after the movie info screen is opened.
     */
    private var popupWindow: PopupWindow? = null
    /**
     * The popup's label and icon views are kept as fields so the popup focus listener and the
     * async favourite lookup can reach them. They always point at the latest popup.
     */
    private var tv_watch_now: TextView? = null
    private var tv_watch_trailer: TextView? = null
    /**
     * Its text is set either right away in Firebase mode or later, when the local lookup finishes
     * with calledFrom "long_click".
     */
    var tv_add_to_fav: TextView? = null
    private var tv_view_details: TextView? = null

    private var iv_watch_now: ImageView? = null
    private var iv_watch_trailer: ImageView? = null
    private var iv_add_to_fav: ImageView? = null
    private var iv_view_details: ImageView? = null

    /**
     * Holds "" while the favourite state is not yet known, "add" when the movie is not a favourite
     * and "remove" when it is. The add-to-fav click handler reads it.
     */
    var addOrRemoveFavorite = ""
    private var selectedStreamType = ""
    private var selectedStreamID = 0
    private var selectedCategoryID = ""
    /**
     * Stays -1 until an item is clicked or long pressed. onSubmitButtonPressed uses it, so every
     * path that opens the password dialog sets it first.
     */
    private var currentlySelectedPosition = -1

    private fun showPasswordDialog() {
        // Passes this adapter as the callback listener, so the dialog's submit and cancel buttons
        // reach onSubmitButtonPressed and onCancelButtonPressed.
        Common.showPasswordDialog(context, this, lifecycleScope)
    }

    /**
     * On press submit button from show password dialog
     */
    override fun onSubmitButtonPressed() {
        // Opens the item whose click or long press opened the password dialog, and skips the adult
        // check because the password was accepted.
        proceedToMovieInfoActivity(currentlySelectedPosition)
    }

    /**
     * On press cancel button from show password dialog
     */
    override fun onCancelButtonPressed() {}

    /**
     * Bind [View] and its Data within [ViewHolder]
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Null model fields become empty strings so the checks and the text below work on plain
        // strings.
        val customSid = relatedMoviesList[position].customSid ?: ""
        val categoryID = relatedMoviesList[position].categoryId ?: ""
        val streamHdIcon = relatedMoviesList[position].streamIcon ?: ""
        val movieName = relatedMoviesList[position].name ?: ""
        val streamID = relatedMoviesList[position].streamId ?: ""
        val movieRating = relatedMoviesList[position].ratingFromTen ?: ""

        // The adult check uses customSid when the category ID contains "custom". For example,
        // categoryId "custom_4" checks customSid, while categoryId "12" checks "12" itself.
        val isStreamBlocked =
            if (categoryID.contains("custom")) Common.isAdultContent(customSid) else Common.isAdultContent(
                categoryID
            )

        // Both branches set the visibility because holders are recycled, and a holder that last
        // showed a locked movie must lose its overlay.
        if (isStreamBlocked) {
            holder.shadowTop?.visibility = View.VISIBLE
            holder.containerLock?.visibility = View.VISIBLE
        } else {
            holder.shadowTop?.visibility = View.GONE
            holder.containerLock?.visibility = View.GONE
        }

        // The primary title keeps the raw name. The focus listener shows it only while the item
        // has focus.
        holder.tvMovieName.text = relatedMoviesList[position].name
        // The secondary name is the text that stands in for a poster. It is blanked and hidden for
        // locked items, and setPoster hides it again once a poster loads.
        holder.tvMovieNameSecondary?.text = if (isStreamBlocked) "" else movieName
        holder.tvMovieNameSecondary?.visibility = if (isStreamBlocked) View.GONE else View.VISIBLE

        setRating(movieRating, holder)

        // This runs after the secondary name is made visible, so the image callbacks have the last
        // word on its visibility.
        setPoster(isStreamBlocked, holder, streamHdIcon)

        try {
            // Firebase mode answers from the in-memory favourites list synchronously. Local mode
            // asks the repository off the main thread.
            val appStoragePreferenceMode = Common.getAppStoragePreferenceMode(context)
            if (appStoragePreferenceMode == AppConst.APP_STORAGE_PREF_MODE_FIREBASE) {
                var status = ""
                // status becomes "available" only when a stream ID matches. An empty list leaves
                // status "" and so also hides the icon.
                for (item in AppConst.movieFavouritesList) {
                    if (item.streamId == streamID) {
                        status = "available"
                        break
                    } else {
                        status = "not_available"
                    }
                }
                if (status == "available") {
                    holder.ivFavorite?.visibility = View.VISIBLE
                } else {
                    holder.ivFavorite?.visibility = View.GONE
                }
            } else if (Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_LOCAL) {
                // The empty calledFrom value selects the branch that updates this holder's
                // favourite icon rather than the popup label.
                checkFavoriteStatusFromLocalDB(
                    streamID,
                    relatedMoviesList[position].categoryId,
                    holder,
                    ""
                )
            }
        } catch (_: Exception) {

        }

        holder.rlOuter.setOnClickListener {
            // The position is stored before branching, so a password accepted later opens this
            // same item.
            currentlySelectedPosition = position
            if (!isStreamBlocked) {
                proceedToMovieInfoActivity(position)
            } else {
                showPasswordDialog()
            }
        }

        // A null categoryId throws here. The catch returns false, so the long press is not
        // consumed and no popup opens.
        holder.rlOuter.setOnLongClickListener {
            try {
                currentlySelectedPosition = position
                // The popup takes the blocked flag of this item, so its view-details option asks
                // for the password in the same cases as a click does.
                val categoryIdOfItem = relatedMoviesList[position].categoryId!!
                val streamIconOfItem = streamHdIcon
                val nameOfItem = movieName
                showAddToFavPopup(
                    streamID, categoryIdOfItem, position,
                    streamIconOfItem, nameOfItem, holder, isStreamBlocked
                )
            } catch (e: Exception) {
                return@setOnLongClickListener false
            }

            return@setOnLongClickListener true
        }

        // Each bind creates a new listener that holds this holder's outer layout and title view.
        holder.rlOuter.onFocusChangeListener = this.OnFocusChangeAccountListener(holder)
    }

    /**
     * Return the size of [ArrayList] of [LiveStreamsDBModel]
     */
    override fun getItemCount(): Int = relatedMoviesList.size

    /**
     * Inflate poster_sub layout
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because RecyclerView adds the item view itself.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.poster_sub, parent, false)
        return ViewHolder(view)
    }

    /**
     * Holds the views of a poster_sub item
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var iv_playlist_icon: ImageView = itemView.findViewById(R.id.iv_playlist_icon)
        var rl_shadow: ConstraintLayout? = null
        var shadow_layout: View?
            get() = null
            set(value) {}
        var rlOuter: ConstraintLayout = itemView.findViewById(R.id.rl_outer)
        var cardView: CardView = itemView.findViewById(R.id.cardView)
        var tvMovieName: TextView = itemView.findViewById(R.id.tv_movie_name)
        var tvMovieRating: TextView? = null
        var tvMovieNameSecondary: TextView? = null
        var ivFavorite: ImageView? = null
        var shadowTop: View? = null
        var containerLock: LinearLayout? = null

        init {
            // The cast needs the layout to contain a TextView with id tv_rating. The lookups below
            // may return null instead, which is why those fields are nullable.
            tvMovieRating = itemView.findViewById<View>(R.id.tv_rating) as TextView
            tvMovieNameSecondary = itemView.findViewById(R.id.tv_movie_name_secondary)
            ivFavorite = itemView.findViewById(R.id.iv_add_to_fav)
            shadowTop = itemView.findViewById(R.id.shadow_top)
            containerLock = itemView.findViewById(R.id.container_lock)
        }
    }

    /**
     * Proceed To [MoviesInfoActivity] on press any poster item
     */
    private fun proceedToMovieInfoActivity(position: Int) {
        try {
            // These fields are filled inside the try, so a failure here still lets the intent be
            // built and sent.
            selectedStreamType = relatedMoviesList[position].streamType ?: ""
            selectedCategoryID = relatedMoviesList[position].categoryId ?: ""
            selectedStreamID = Common.parseIntZero(relatedMoviesList[position].streamId ?: "")
        } catch (_: Exception) {
        }
        // Clears the resume source and records the category to notify. Other screens read both
        // through AppConst.
        AppConst.moviesFragmentResumedFrom = ""
        // A null categoryId is passed on as an empty string.
        AppConst.moviesCategoryIDToNotify = relatedMoviesList[position].categoryId ?: ""
        // The next screen gets the whole related list through Common.vodList, not just the chosen
        // item.
        Common.vodList = relatedMoviesList
        val intent = Intent(context, MoviesInfoActivity::class.java)
        intent.putExtra("cover", relatedMoviesList[position].streamIcon)
        intent.putExtra("title", relatedMoviesList[position].name)
        intent.putExtra("streamID", relatedMoviesList[position].streamId)
        intent.putExtra("streamType", relatedMoviesList[position].streamType)
        intent.putExtra("containerExtension", relatedMoviesList[position].contaiinerExtension)
        intent.putExtra("categoryID", relatedMoviesList[position].categoryId)
        intent.putExtra("num", relatedMoviesList[position].num)
        // The url extra comes from links for the ONESTREAM API app type and from url otherwise.
        if (Common.getCurrentAPPType(context) == AppConst.TYPE_ONESTREAM_API) {
            intent.putExtra("url", relatedMoviesList[position].links)
        } else {
            intent.putExtra("url", relatedMoviesList[position].url)
        }
        intent.putExtra("movieRating", relatedMoviesList[position].ratingFromTen)
        intent.putExtra("tmdbID", relatedMoviesList[position].tmdbID)
        intent.putExtra("isAdult", relatedMoviesList[position].isAdult)
        intent.putExtra("genre", relatedMoviesList[position].genre)
        context.startActivity(intent)
        // Dismissing here also closes the popup when this is reached through view details or the
        // password dialog. With no popup open, the safe call does nothing.
        popupWindow?.dismiss()
    }

    /**
     * Loads the poster into the list item for unlocked movies, and clears the image for locked
     * ones.
     */
    private fun setPoster(isStreamBlocked: Boolean, holder: ViewHolder, posterURL: String) {
        if (!isStreamBlocked) {
            try {
                val ivPlaylistIcon = holder.iv_playlist_icon
                val imageLoader = coil.Coil.imageLoader(ivPlaylistIcon.context)
                // One drawable serves as the placeholder while loading, the error image on failure
                // and the fallback for missing data.
                val request = ImageRequest.Builder(ivPlaylistIcon.context)
                    .data(posterURL)
                    .target(ivPlaylistIcon)
                    .placeholder(R.drawable.bg_poster_loading_failed).error(R.drawable.bg_poster_loading_failed)
                    .fallback(R.drawable.bg_poster_loading_failed).scale(coil.size.Scale.FILL)
                    .crossfade(750)
                    .allowRgb565(false)
                    .allowHardware(true)
                // The callbacks show the secondary name when the load fails and hide it when it
                // succeeds, so the title text appears only in place of a missing poster.
                request.listener(object : ImageRequest.Listener {
                    override fun onError(request: ImageRequest, result: ErrorResult) {
                        try {
                            if (!isStreamBlocked) {
                                holder.tvMovieNameSecondary?.visibility = View.VISIBLE
                            }
                        } catch (_: Exception) {
                        }
                    }

                    override fun onSuccess(request: ImageRequest, result: SuccessResult) {
                        try {
                            if (!isStreamBlocked) {
                                holder.tvMovieNameSecondary?.visibility = View.GONE
                            }
                        } catch (_: Exception) {
                        }
                    }

                })
                imageLoader.enqueue(request.build())
            } catch (_: Exception) {
            }
        } else {
            // dispose cancels any request still running for this view, so a poster loaded for an
            // earlier binding cannot paint over the locked item.
            holder.iv_playlist_icon.dispose()
            holder.iv_playlist_icon.setImageDrawable(null)
            holder.tvMovieNameSecondary?.visibility = View.GONE
        }
    }

    /**
     * Formats the rating out of ten. An empty rating or "0" hides the label with INVISIBLE, which
     * keeps its space in the layout.
     */
    private fun setRating(movieRating: String, holder: ViewHolder) {
        try {
            if (movieRating.isNotEmpty()) {
                if (movieRating == "0") {
                    holder.tvMovieRating?.visibility = View.INVISIBLE
                } else {
                    // A one-character rating gets ".0" appended: "7" becomes "7.0". Longer values
                    // such as "7.5" or "10" are shown as they are.
                    if (movieRating.length == 1) {
                        holder.tvMovieRating?.text = "$movieRating.0"
                    } else {
                        holder.tvMovieRating?.text = movieRating
                    }
                    holder.tvMovieRating?.visibility = View.VISIBLE
                }
            } else {
                holder.tvMovieRating?.visibility = View.INVISIBLE
            }
        } catch (_: Exception) {

        }
    }

    /**
     * Looks the stream up in the local favourites and updates either the popup label
     * (long_click) or the favourite icon of the item
     */
    private fun checkFavoriteStatusFromLocalDB(
        streamID: String,
        categoryID: String?,
        holder: ViewHolder,
        calledFrom: String
    ) {
        // Starts on Main, runs the repository query on IO, then comes back to Main to change
        // views. Views must only be touched after the withContext block returns.
        lifecycleScope.launch(Dispatchers.Main) {
            var checkFavourite: Any? = null
            withContext(Dispatchers.IO) {
                try {
                    // The query is scoped to the current user and the type "vod". This is the same
                    // type addToFavourite uses below.
                    checkFavourite = repo?.checkFavourite(
                        streamID,
                        categoryID,
                        "vod",
                        Common.getUserID(context)
                    )
                } catch (_: Exception) {

                }
            }
            // A failed or skipped query leaves null here, which counts as zero matches, so the
            // movie is treated as not a favourite.
            val resChannelCount = checkFavourite as ArrayList<FavouriteDBModel>?
            if (calledFrom == "long_click") {
                if (resChannelCount?.size ?: 0 > 0) {
                    // Setting addOrRemoveFavorite here is what lets the popup's add-to-fav click
                    // take effect in local mode.
                    tv_add_to_fav?.text = context.getString(R.string.remove_fav)
                    addOrRemoveFavorite = "remove"
                } else {
                    tv_add_to_fav?.text = context.getString(R.string.add_fav)
                    addOrRemoveFavorite = "add"
                }
            } else {
                // A holder rebound to another movie meanwhile keeps the icon of its newer check.
                if ((relatedMoviesList.getOrNull(holder.adapterPosition)?.streamId ?: "") != streamID) return@launch
                // In this branch any non-empty result shows the favourite icon on the list item.
                if (resChannelCount?.size ?: 0 > 0) {
                    holder.ivFavorite?.visibility = View.VISIBLE
                } else {
                    holder.ivFavorite?.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Builds and shows a full-screen popup for one movie. It shows the poster, or the lock shade
     * for a locked movie, sets the favourite label, and wires the add-to-fav and view-details
     * options.
     */
    private fun showAddToFavPopup(
        streamID: String,
        categoryID: String,
        position: Int,
        streamIcon: String,
        name: String,
        holder: ViewHolder,
        isStreamBlocked: Boolean
    ) {
        val inflatedView: View =
            LayoutInflater.from(context).inflate(R.layout.show_add_to_fav_popup, null)
        popupWindow = PopupWindow(context)
        popupWindow?.contentView = inflatedView
        popupWindow?.animationStyle = R.style.Animation
        popupWindow?.width = ViewGroup.LayoutParams.MATCH_PARENT
        popupWindow?.height = ViewGroup.LayoutParams.MATCH_PARENT
        // The popup takes key focus but not touches, so the options are reached by moving focus
        // with keys.
        popupWindow?.isTouchable = false
        popupWindow?.isFocusable = true

        val clWatchNow = inflatedView.findViewById<ConstraintLayout>(R.id.cl_watch_now)
        val clWatchTrailer = inflatedView.findViewById<ConstraintLayout>(R.id.cl_watch_trailer)
        val clAddToFav = inflatedView.findViewById<ConstraintLayout>(R.id.cl_add_to_fav)
        val clViewDetails = inflatedView.findViewById<ConstraintLayout>(R.id.cl_view_details)

        val shadowTop = inflatedView.findViewById<View>(R.id.shadow_top)
        val ivPoster = inflatedView.findViewById<ImageView>(R.id.iv_poster)
        val tvMovieNamePrimary = inflatedView.findViewById<TextView>(R.id.tv_movie_name)
        val tvMovieNameSecondary = inflatedView.findViewById<TextView>(R.id.tv_movie_name_secondary)

        // Assigning these adapter fields replaces any views kept from an earlier popup, so the
        // focus listener always styles the current one.
        tv_watch_now = inflatedView.findViewById(R.id.tv_watch_now)
        tv_watch_trailer = inflatedView.findViewById(R.id.tv_watch_trailer)
        tv_add_to_fav = inflatedView.findViewById(R.id.tv_add_to_fav)
        tv_view_details = inflatedView.findViewById(R.id.tv_view_details)

        iv_watch_now = inflatedView.findViewById(R.id.iv_watch_now)
        iv_watch_trailer = inflatedView.findViewById(R.id.iv_watch_trailer)
        iv_add_to_fav = inflatedView.findViewById(R.id.iv_add_to_fav)
        iv_view_details = inflatedView.findViewById(R.id.iv_view_details)

        // One listener serves all four option rows and tells them apart by view id.
        val onFocusChangeAccountListenerPopup = OnFocusChangeAccountListenerPopup()
        clWatchNow.onFocusChangeListener = onFocusChangeAccountListenerPopup
        clWatchTrailer.onFocusChangeListener = onFocusChangeAccountListenerPopup
        clAddToFav.onFocusChangeListener = onFocusChangeAccountListenerPopup
        clViewDetails.onFocusChangeListener = onFocusChangeAccountListenerPopup

        tvMovieNamePrimary.text = name

        // A locked movie gets the shade and no image load, and its secondary name is hidden.
        if (isStreamBlocked) {
            shadowTop.visibility = View.VISIBLE
            tvMovieNameSecondary.visibility = View.GONE
        } else {
            shadowTop.visibility = View.GONE
            try {
                // The poster request matches setPoster's, but it targets the popup's poster. Its
                // callbacks change the secondary name of the list holder, not the popup's own
                // tvMovieNameSecondary.
                val imageLoader = coil.Coil.imageLoader(ivPoster!!.context)
                val request = ImageRequest.Builder(ivPoster.context)
                    .data(streamIcon)
                    .target(ivPoster)
                    .placeholder(R.drawable.bg_poster_loading_failed).error(R.drawable.bg_poster_loading_failed)
                    .fallback(R.drawable.bg_poster_loading_failed).scale(coil.size.Scale.FILL)
                    .crossfade(750)
                    .allowRgb565(false)
                    .allowHardware(true)
                request.listener(object : ImageRequest.Listener {
                    override fun onError(request: ImageRequest, result: ErrorResult) {
                        try {
                            if (!isStreamBlocked) {
                                holder.tvMovieNameSecondary?.visibility = View.VISIBLE
                            }
                        } catch (_: Exception) {
                        }
                    }

                    override fun onSuccess(request: ImageRequest, result: SuccessResult) {
                        try {
                            if (!isStreamBlocked) {
                                holder.tvMovieNameSecondary?.visibility = View.GONE
                            }
                        } catch (_: Exception) {
                        }
                    }

                })
                imageLoader.enqueue(request.build())
            } catch (e: Exception) {

            }
        }

        // In Firebase mode the label and addOrRemoveFavorite are settled right away from the
        // in-memory list. In local mode they wait for the repository lookup.
        val appStoragePreferenceMode = Common.getAppStoragePreferenceMode(context)
        if (appStoragePreferenceMode == AppConst.APP_STORAGE_PREF_MODE_FIREBASE) {
            try {
                var status = ""
                for (item in AppConst.movieFavouritesList) {
                    if (item.streamId == streamID) {
                        status = "available"
                        break
                    }
                }
                if (status == "available") {
                    tv_add_to_fav?.text = context.getString(R.string.remove_fav)
                    addOrRemoveFavorite = "remove"
                } else {
                    tv_add_to_fav?.text = context.getString(R.string.add_fav)
                    addOrRemoveFavorite = "add"
                }
            } catch (_: Exception) {
            }
        } else if (Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_LOCAL) {
            // The reset keeps a value left by an earlier popup from being acted on before this
            // movie's lookup returns.
            addOrRemoveFavorite = ""
            checkFavoriteStatusFromLocalDB(streamID, categoryID, holder, "long_click")
        }

        clAddToFav.setOnClickListener {
            // Only the exact value "remove" takes the remove path. A click before the local
            // lookup has finished does nothing.
            if (addOrRemoveFavorite.isEmpty()) {
                return@setOnClickListener
            }
            if (addOrRemoveFavorite == "remove") {
                // In Firebase mode the change is handed to the hosting MoviesInfoActivity. With
                // any other context nothing is changed, but the popup still closes.
                if (Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_FIREBASE) {
                    if (context is MoviesInfoActivity) {
                        context.addRemoveFavoriteButtonClicked(streamID)
                        context.deleteFavoriteFromFirebaseRealtimeDatabase(streamID)
                    }
                } else if (Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_LOCAL) {
                    // In local mode the delete runs on IO. After it, the context is cast to
                    // MoviesInfoActivity, so the adapter must be hosted by that activity or the
                    // cast throws inside the coroutine.
                    lifecycleScope.launch(Dispatchers.Main) {
                        withContext(Dispatchers.IO) {
                            val obj = FavouriteDBModel()
                            obj.categoryID = relatedMoviesList[position].categoryId
                            obj.streamID = streamID
                            obj.name = relatedMoviesList[position].name
                            obj.num = relatedMoviesList[position].num
                            obj.userID = Common.getUserID(context)
                            // The delete is keyed by stream ID and user ID only.
                            repo?.deleteFavourite(
                                streamID,
                                Common.getUserID(context)
                            )
                        }
                        (context as MoviesInfoActivity).addRemoveFavoriteButtonClicked(streamID)
                        (context as MoviesInfoActivity).updateFavoriteStatusOfCurrentMovie(
                            false,
                            streamID
                        )
                        // After the delete, the list item's icon is hidden and the category is
                        // recorded so the movies screen knows which category to refresh.
                        holder.ivFavorite?.visibility = View.GONE
                        AppConst.moviesCategoryIDToNotify = categoryID
                    }
                }
            } else {
                if (Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_FIREBASE) {
                    if (context is MoviesInfoActivity) {
                        context.addRemoveFavoriteButtonClicked(streamID)
                        context.addFavoriteIntoFirebaseRealtimeDatabase(streamID)
                    }
                } else if (Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_LOCAL) {
                    lifecycleScope.launch(Dispatchers.Main) {
                        withContext(Dispatchers.IO) {
                            val obj = FavouriteDBModel()
                            // The stored record carries the category, stream ID, name, num and
                            // user ID under type "vod", which is the type checkFavourite queries.
                            obj.categoryID = categoryID
                            obj.streamID = streamID
                            obj.name = name
                            obj.num = relatedMoviesList[position].num
                            obj.userID = Common.getUserID(context)
                            repo?.addToFavourite(obj, "vod")
                        }
                        (context as MoviesInfoActivity).addRemoveFavoriteButtonClicked(streamID)
                        (context as MoviesInfoActivity).updateFavoriteStatusOfCurrentMovie(
                            true,
                            streamID
                        )
                        // After the insert, the list item's icon is shown and the category is
                        // recorded for refresh.
                        holder.ivFavorite?.visibility = View.VISIBLE
                        AppConst.moviesCategoryIDToNotify = categoryID
                    }
                }
            }
            // This runs right away, before a local-mode coroutine finishes. The coroutine still
            // updates the holder and the activity afterwards.
            popupWindow?.dismiss()
        }

        clViewDetails.setOnClickListener {
            if (!isStreamBlocked) {
                // Reuses the item's own click handler, so the info screen opens through the same
                // path as a normal click.
                holder.rlOuter.performClick()
                popupWindow?.dismiss()
            } else {
                // For a locked movie the popup stays open while the password dialog is shown.
                // Accepting the password opens the movie and then dismisses the popup.
                showPasswordDialog()
            }
        }

        popupWindow?.setBackgroundDrawable(null)
        // The popup covers the screen, centred, with no offsets.
        popupWindow?.showAtLocation(inflatedView, Gravity.CENTER, 0, 0)
    }

    /**
     * Styles the popup option rows. A focused row gets a white icon and text and grows to 1.15
     * times its size. A row that loses focus goes back to text_color_add_to_fav_popup and scale 1.
     */
    inner class OnFocusChangeAccountListenerPopup : View.OnFocusChangeListener {
        override fun onFocusChange(view: View, hasFocus: Boolean) {
            if (hasFocus) {
                if (view.id == R.id.cl_watch_now) {
                    iv_watch_now?.setColorFilter(
                        androidx.core.content.res.ResourcesCompat.getColor(
                            context.resources,
                            R.color.white,
                            null
                        ), PorterDuff.Mode.SRC_IN
                    )
                    tv_watch_now?.setTextColor(androidx.core.content.res.ResourcesCompat.getColor(context.resources, R.color.white, null))
                } else if (view.id == R.id.cl_watch_trailer) {
                    iv_watch_trailer?.setColorFilter(
                        androidx.core.content.res.ResourcesCompat.getColor(
                            context.resources,
                            R.color.white,
                            null
                        ), PorterDuff.Mode.SRC_IN
                    )
                    tv_watch_trailer?.setTextColor(
                        androidx.core.content.res.ResourcesCompat.getColor(
                            context.resources,
                            R.color.white,
                            null
                        )
                    )
                } else if (view.id == R.id.cl_add_to_fav) {
                    iv_add_to_fav?.setColorFilter(
                        androidx.core.content.res.ResourcesCompat.getColor(
                            context.resources,
                            R.color.white,
                            null
                        ), PorterDuff.Mode.SRC_IN
                    )
                    tv_add_to_fav?.setTextColor(androidx.core.content.res.ResourcesCompat.getColor(context.resources, R.color.white, null))
                } else if (view.id == R.id.cl_view_details) {
                    iv_view_details?.setColorFilter(
                        androidx.core.content.res.ResourcesCompat.getColor(
                            context.resources,
                            R.color.white,
                            null
                        ), PorterDuff.Mode.SRC_IN
                    )
                    tv_view_details?.setTextColor(androidx.core.content.res.ResourcesCompat.getColor(context.resources, R.color.white, null))
                }
                // ObjectAnimator with a single value starts from the view's current scale, so fast
                // focus changes continue from wherever the last animation stopped.
                performScaleXAnimation(1.15f, view)
                performScaleYAnimation(1.15f, view)
            } else {
                if (view.id == R.id.cl_watch_now) {
                    iv_watch_now?.setColorFilter(
                        androidx.core.content.res.ResourcesCompat.getColor(
                            context.resources,
                            R.color.text_color_add_to_fav_popup,
                            null
                        ), PorterDuff.Mode.SRC_IN
                    )
                    tv_watch_now?.setTextColor(
                        androidx.core.content.res.ResourcesCompat.getColor(
                            context.resources,
                            R.color.text_color_add_to_fav_popup,
                            null
                        )
                    )
                } else if (view.id == R.id.cl_watch_trailer) {
                    iv_watch_trailer?.setColorFilter(
                        androidx.core.content.res.ResourcesCompat.getColor(
                            context.resources,
                            R.color.text_color_add_to_fav_popup,
                            null
                        ), PorterDuff.Mode.SRC_IN
                    )
                    tv_watch_trailer?.setTextColor(
                        androidx.core.content.res.ResourcesCompat.getColor(
                            context.resources,
                            R.color.text_color_add_to_fav_popup,
                            null
                        )
                    )
                } else if (view.id == R.id.cl_add_to_fav) {
                    iv_add_to_fav?.setColorFilter(
                        androidx.core.content.res.ResourcesCompat.getColor(
                            context.resources,
                            R.color.text_color_add_to_fav_popup,
                            null
                        ), PorterDuff.Mode.SRC_IN
                    )
                    tv_add_to_fav?.setTextColor(
                        androidx.core.content.res.ResourcesCompat.getColor(
                            context.resources,
                            R.color.text_color_add_to_fav_popup,
                            null
                        )
                    )
                } else if (view.id == R.id.cl_view_details) {
                    iv_view_details?.setColorFilter(
                        androidx.core.content.res.ResourcesCompat.getColor(
                            context.resources,
                            R.color.text_color_add_to_fav_popup,
                            null
                        ), PorterDuff.Mode.SRC_IN
                    )
                    tv_view_details?.setTextColor(
                        androidx.core.content.res.ResourcesCompat.getColor(
                            context.resources,
                            R.color.text_color_add_to_fav_popup,
                            null
                        )
                    )
                }
                performScaleXAnimation(1f, view)
                performScaleYAnimation(1f, view)
            }
        }

        private fun performScaleYAnimation(f: Float, view: View) {
            // Both scale helpers animate over 300 ms, so the X and Y scales change together.
            val ofFloat = ObjectAnimator.ofFloat(view, "scaleY", f)
            ofFloat.duration = 300L
            ofFloat.start()
        }

        private fun performScaleXAnimation(f: Float, view: View) {
            val ofFloat = ObjectAnimator.ofFloat(view, "scaleX", f)
            ofFloat.duration = 300L
            ofFloat.start()
        }
    }

    /**
     * Handles focus on a list item. After 200 ms of focus the item lifts by the dimension
     * poster_focused_translation_y_alt, and 1000 ms after that the title is selected. Losing focus
     * reverses both steps at once.
     */
    inner class OnFocusChangeAccountListener(viewHolder: ViewHolder) :
        View.OnFocusChangeListener {
        private val view: View = viewHolder.rlOuter
        private val tvMovieName: TextView = viewHolder.tvMovieName

        @SuppressLint("ResourceType")
        override fun onFocusChange(
            v: View, hasFocus: Boolean
        ) {
            try {
                // Clearing both shared handlers on every focus change cancels any pending lift or
                // selection, including those of other items. So an item the focus has already left
                // does not lift or select late.
                handler.removeCallbacksAndMessages(null)
            } catch (_: Exception) {

            }
            try {
                handlerGetBitmap.removeCallbacksAndMessages(null)
            } catch (_: Exception) {

            }
            if (hasFocus) {
                tvMovieName.visibility = View.VISIBLE
                handlerGetBitmap.postDelayed({
                    // Despite its name, this helper animates translationY of the item's outer
                    // layout by the dimension's pixel size.
                    performScaleYAnimation(context.resources.getDimensionPixelSize(R.dimen.poster_focused_translation_y_alt).toFloat())
                    handler.postDelayed({
                        try {
                            // Setting the selected state is what lets a TextView with marquee
                            // ellipsizing scroll its text.
                            tvMovieName.isSelected = true
                        } catch (_: Exception) {
                        }
                    }, 1000)
                }, 200)
            } else {
                try {
                    tvMovieName.isSelected = false
                } catch (_: Exception) {
                }
                // Losing focus moves the item back to translationY 0 and hides the title again,
                // so the primary name shows only while the item has focus.
                performScaleYAnimation(0f)
                tvMovieName.visibility = View.INVISIBLE
            }
        }

        private fun performScaleYAnimation(f: Float) {
            // translationY is animated over 200 ms, starting from the current value.
            val ofFloat = ObjectAnimator.ofFloat(view, "translationY", f)
            ofFloat.duration = 200L
            ofFloat.start()
        }
    }

    /**
     * Rebinds only the first item whose stream ID matches. Later duplicates are not refreshed, and
     * if nothing matches the call does nothing.
     */
    fun notifySingleStreamID(streamID: String) {
        for (i in relatedMoviesList.indices) {
            if (relatedMoviesList[i].streamId == streamID) {
                this.notifyItemChanged(i)
                break
            }
        }
    }
}
