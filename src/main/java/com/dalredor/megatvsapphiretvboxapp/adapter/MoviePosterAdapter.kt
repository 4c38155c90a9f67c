/*
 * Binds a row of movie posters for a TV-style RecyclerView, where each item is either a poster or
 * a trailing "view all" tile, chosen by the item's stream type. Binding a poster sets its title,
 * rating, adult lock and favourite marker, and starts an asynchronous Coil load of its image. A
 * click opens the movie details screen, or for adult content a password dialog whose submit comes
 * back through onSubmitButtonPressed. A long press opens a full-screen popup whose favourite
 * toggle writes to Firebase Realtime Database or to a local store, depending on the app's storage
 * preference mode. Focus listeners lift the focused poster, report the row index to the dashboard,
 * and can tint a shared background view with the poster's dominant colour, using two main-thread
 * handlers shared by every item.
 */
package com.dalredor.megatvsapphiretvboxapp.adapter

import androidx.palette.graphics.Palette
import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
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
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.activity.DashboardTVActivity
import com.dalredor.megatvsapphiretvboxapp.activity.MoviesInfoActivity
import com.dalredor.megatvsapphiretvboxapp.activity.ViewAllVODActivity
import com.dalredor.megatvsapphiretvboxapp.callback.CustomKeyboardCallbackListener
import com.dalredor.megatvsapphiretvboxapp.model.LiveStreamsDBModel
import com.dalredor.megatvsapphiretvboxapp.repository.MyCustomRepositoryClass
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import kotlinx.coroutines.withContext
import coil.dispose
import coil.Coil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import coil.request.ImageRequest
/**
 * moviesList may be null, which gives an empty row. posterBGColorPalleteView is the view whose
 * background colour the focus listener animates. rowIndex is reported to DashboardTVActivity on
 * focus, and row 0 also asks the dashboard to refresh after a Firebase removal. rootNode is the
 * first child under firebaseDBReference for favourite paths. categoryName is only forwarded to the
 * view-all screen.
 */
class MoviePosterAdapter(
    val context: Context,
    val moviesList: ArrayList<LiveStreamsDBModel>?,
    private val posterBGColorPalleteView: View,
    val rowIndex: Int,
    val repo: MyCustomRepositoryClass?,
    private val lifecycleScope: LifecycleCoroutineScope,
    private val firebaseDBReference: DatabaseReference?,
    private val rootNode: String,
    private val categoryName: String?
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>(), CustomKeyboardCallbackListener {

    /**
     * View type for a normal poster item. Every stream type other than POSTER_TYPE_VIEW_ALL maps
     * here.
     */
    private val TYPE_MOVIE_POSTER = 0
    /**
     * View type for the "view all" tile that opens the whole category.
     */
    private val TYPE_SHOW_ALL = 1
    /**
     * Both handlers post to the main looper and are shared by every holder. Each focus change
     * clears all of their pending callbacks, so only the most recently focused item's delayed work
     * can run.
     */
    private var handler: Handler? = Handler(Looper.getMainLooper())
    private var handlerGetBitmap: Handler? = Handler(Looper.getMainLooper())
    /**
     * Holds the most recently built popup. A new one replaces it on each long press.
     * updateFavoriteStatusInPopUpWindow acts only while this one is showing.
     */
    private var popupWindow: PopupWindow? = null
    /**
     * Holds "add", "remove" or an empty string. The popup's favourite click reads it to choose the
     * action, and empty means the status is not known yet, so the click is ignored.
     */
    var addOrRemoveFavorite : String = ""
    /**
     * Label of the favourite option in the current popup. It is reassigned each time a popup is
     * built.
     */
    var tv_add_to_fav: TextView? = null
    /**
     * Set together with selectedStreamID and selectedCategoryID on a long press and before opening
     * the details screen. updateFavoriteStatusInPopUpWindow reads this one to decide whether the
     * selection is a movie.
     */
    private var selectedStreamType: String = ""
    var selectedStreamID: String = ""
    var selectedCategoryID: String = ""


    /**
     * These popup views are fields, not locals, so OnFocusChangeAccountListenerPopup can recolour
     * them.
     */
    private var tv_view_details: TextView? = null
    private var iv_add_to_fav: ImageView? = null
    private var iv_view_details: ImageView? = null
    /**
     * Stays -1 until the first click, long press or view-details action. onSubmitButtonPressed
     * opens the details for this position after the password dialog.
     */
    private var currentlySelectedPosition: Int = -1

    /**
     * A null list reports zero items, so nothing is bound.
     */
    override fun getItemCount(): Int {
        return moviesList?.size ?: 0
    }

    /**
     * An item with a null streamType, or a null list entry, does not equal the view-all constant
     * and is therefore shown as a poster.
     */
    override fun getItemViewType(position: Int): Int {
        return if (moviesList?.get(position)?.streamType != AppConst.POSTER_TYPE_VIEW_ALL) {
            TYPE_MOVIE_POSTER
        } else {
            TYPE_SHOW_ALL
        }
    }

    /**
     * Linear scan that refreshes only the first item with a matching ID. An ID that is not
     * present, or a null or empty list, changes nothing.
     */
    fun notifyItemPosition(streamID: String) {
        if (!moviesList.isNullOrEmpty()) {
            for (index in 0 until moviesList.size) {
                if (moviesList[index].streamId == streamID) {
                    notifyItemChanged(index)
                    break
                }
            }
        }
    }

    /**
     * Each requested ID refreshes at most its first match, so the cost is the number of IDs times
     * the list size. An ID repeated in the request refreshes the same item again.
     */
    fun notifyStreamIDs(streamIDList: ArrayList<String>) {
        for (i in 0 until streamIDList.size) {
            for (j in 0 until (moviesList?.size ?: 0)) {
                if (streamIDList[i] == moviesList?.get(j)?.streamId) {
                    notifyItemChanged(j)
                    break
                }
            }
        }
    }

    /**
     * Order matters for posters. The block check runs first because its adult flag blanks the
     * secondary name, skips the image request and sends clicks to the password dialog. The click
     * lambdas capture the position passed to this bind.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, @SuppressLint("RecyclerView") position: Int) {
        if (getItemViewType(position) == TYPE_MOVIE_POSTER) {
            if (holder is PosterViewHolder) {

                // An empty model stands in when the list is null, so the helpers below always
                // receive an object.
                val data = moviesList?.get(position) ?: LiveStreamsDBModel()

                val posterURL = moviesList?.get(position)?.streamIcon
                val streamID = moviesList?.get(position)?.streamId ?: ""
                val categoryID = moviesList?.get(position)?.categoryId ?: ""

                // Shows or hides the lock overlay on this holder and returns whether the item
                // counts as adult.
                val isMovieAdult = checkStreamBlockStatus(holder, data)
                holder.tvMovieName?.text = moviesList?.get(position)?.name ?: ""
                // Adult items keep their primary title but leave the secondary title blank.
                holder.tvMovieNameSecondary?.text = (if (isMovieAdult) "" else data.name)

                checkRating(holder, data)
                loadPoster(isMovieAdult, holder, posterURL)
                // The favourite marker comes from the in-memory list in Firebase mode, or from an
                // asynchronous local lookup in local mode.
                checkFavoriteStatus(streamID, holder, categoryID)

                // Returning true consumes the long press, so the click listener below does not
                // also fire.
                holder.rlOuter?.setOnLongClickListener {
                    // Recorded before the popup opens so that a later password submit or
                    // view-details action targets this item.
                    currentlySelectedPosition = position
                    try {
                        selectedStreamType = moviesList?.get(position)?.streamType ?: ""
                        selectedCategoryID = moviesList?.get(position)?.categoryId ?: ""
                        selectedStreamID = moviesList?.get(position)?.streamId ?: ""
                    } catch (e: Exception) {
                    }
                    try {
                        val catID = moviesList?.get(position)?.categoryId
                        val logoURL = moviesList?.get(position)?.streamIcon
                        val movieName = moviesList?.get(position)?.name
                        showAddToFavPopup(
                            streamID,
                            catID,
                            position,
                            logoURL,
                            movieName,
                            holder,
                            isMovieAdult
                        )
                    } catch (e: Exception) {
                    }
                    true
                }

                // For adult items the details screen opens only after the password dialog calls
                // back onSubmitButtonPressed, which uses the position stored here.
                holder.rlOuter?.setOnClickListener {
                    currentlySelectedPosition = position
                    if (!isMovieAdult) {
                        proceedToMovieInfoActivity(position)
                    } else {
                        showPasswordDialog()
                    }
                }
                // A new listener is built on every bind so that it holds this holder's views and
                // the current position.
                holder.rlOuter?.onFocusChangeListener = OnFocusChangeAccountListener(holder, rowIndex, position)
            }
        } else {
            if (holder is ShowAllViewHolder) {
                holder.rlOuter?.setOnClickListener {
                    // The tile takes its category from the item just before it, so it must follow
                    // at least one movie item. At position 0 the index would be -1 and
                    // ArrayList.get would throw.
                    val catID = moviesList?.get(position - 1)?.categoryId ?: ""
                    val isMovieAdult = Common.isAdultContent(catID)
                    // An empty category ID means there is no category to list, so the tile does
                    // nothing.
                    if (catID.isNotEmpty()) {
                        context.startActivity(
                            Intent(context, ViewAllVODActivity::class.java)
                                .putExtra("category_id", catID)
                                .putExtra("is_adult", if (isMovieAdult) "true" else "false")
                                .putExtra("category_name", categoryName)
                                .putExtra("type", "movie")
                        )
                    }
                }
                holder.rlOuter?.onFocusChangeListener = OnFocusChangeAccountListenerShowAllViewHolder(holder, rowIndex, position)
            }
        }
    }

    /**
     * The view type from getItemViewType picks the layout, and the matching holder class is what
     * the checks in onBindViewHolder test for.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == TYPE_MOVIE_POSTER) {
            PosterViewHolder(
                LayoutInflater.from(context).inflate(R.layout.poster_sub, parent, false)
            )
        } else {
            ShowAllViewHolder(
                LayoutInflater.from(context).inflate(R.layout.custom_poster_view_all, parent, false)
            )
        }
    }

    /**
     * Merges one entry, streamID mapped to the current time in seconds, under
     * rootNode/PARENT_PATH_FAV/CHILD_PATH_MOVIES. updateChildren leaves the other favourites in
     * place. For example, 1,234,567,890 ms is stored as 1,234,567. If there is no database
     * reference, nothing is written and the marker is not changed.
     */
    private fun addFavoriteIntoFirebaseRealtimeDatabase(streamID: String, holder: PosterViewHolder) {
        try {
            val reference = firebaseDBReference?.child(rootNode)?.child(AppConst.PARENT_PATH_FAV)
                ?.child(AppConst.CHILD_PATH_MOVIES)
            val map: MutableMap<String, Any> = HashMap()
            map[streamID] = System.currentTimeMillis() / 1000
            // The marker appears only once the write succeeds. On an error it stays as it was.
            reference?.updateChildren(map) { error, _ ->
                if (error == null) {
                    holder.ivFavorite?.visibility = View.VISIBLE
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Deletes the streamID child under the same favourites path that
     * addFavoriteIntoFirebaseRealtimeDatabase writes to. The holder's marker is hidden only after
     * the server confirms the removal.
     */
    private fun deleteFavoriteFromFirebaseRealtimeDatabase(
        streamID: String,
        holder: PosterViewHolder,
        position: Int,
        categoryID: String?
    ) {
        try {
            val reference = firebaseDBReference?.child(rootNode)?.child(AppConst.PARENT_PATH_FAV)
                ?.child(AppConst.CHILD_PATH_MOVIES)?.child(streamID)
            reference?.removeValue(object : DatabaseReference.CompletionListener {
                override fun onComplete(error: DatabaseError?, ref: DatabaseReference) {
                    // A failed removal leaves both the marker and the dashboard row untouched.
                    if (error != null) return
                    // Only row 0 of the dashboard triggers a refresh of the movies row for this
                    // category, with an empty ID when the category is null.
                    if (context is DashboardTVActivity && rowIndex == 0) {
                        try {
                            if (!moviesList.isNullOrEmpty()) {
                                (context as DashboardTVActivity).notifyMoviesRowWithCategoryID(categoryID ?: "")
                            } else {
                                (context as DashboardTVActivity).notifyMoviesRowWithCategoryID(categoryID ?: "")
                            }
                        } catch (e: Exception) {
                        }
                    }
                    holder.ivFavorite?.visibility = View.GONE
                }
            })
        } catch (e: Exception) {
        }
    }

    /**
     * In Firebase mode the marker is decided by scanning AppConst.movieFavouritesList, and only
     * when the host is DashboardTVActivity. Other hosts leave the marker as the recycled holder
     * had it. In local mode the lookup is delegated to a coroutine, and any other mode does
     * nothing.
     */
    private fun checkFavoriteStatus(streamID: String, holder: PosterViewHolder, catID: String?) {
        try {
            val favStorageMode = Common.getAppStoragePreferenceMode(context)
            if (favStorageMode == AppConst.APP_STORAGE_PREF_MODE_FIREBASE) {
                if (context is DashboardTVActivity) {
                    var check = ""
                    for (i in AppConst.movieFavouritesList) {
                        if (i.streamId == streamID) {
                            check = "available"
                            break
                        }
                    }
                    if (check == "available") {
                        holder.ivFavorite?.visibility = View.VISIBLE
                    } else {
                        holder.ivFavorite?.visibility = View.GONE
                    }
                }
            } else if (Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_LOCAL) {
                checkFavoriteStatusFromLocalDB(streamID, catID, holder, "")
            }
        } catch (e: Exception) {
        }

    }

    /**
     * Runs the local lookup in lifecycleScope, which is cancelled when the owning lifecycle is
     * destroyed. calledFrom is passed through unchanged: an empty string from binding and
     * "long_click" from the popup.
     */
    private fun checkFavoriteStatusFromLocalDB(
        streamID: String,
        categoryID: String?,
        holder: PosterViewHolder,
        calledFrom: String
    ) {
        lifecycleScope.launch(Dispatchers.Main) {
            checkFavoriteStatusFromLocalDbRoutine(
                calledFrom,
                this@MoviePosterAdapter,
                holder,
                streamID,
                categoryID
            )
        }
    }

    /**
     * Shows ratingFromTen as text. Null, empty or "0" hide it. A single character gets ".0"
     * appended, so "7" becomes "7.0", while "7.5" and "10" are shown as they are.
     */
    private fun checkRating(holder: PosterViewHolder, data: LiveStreamsDBModel?) {
        try {
            if (!data?.ratingFromTen.isNullOrEmpty()) {
                if (data?.ratingFromTen == "0") {
                    holder.tvRating?.visibility = View.GONE
                } else {
                    holder.tvRating?.text =  if(data?.ratingFromTen?.length == 1) data.ratingFromTen + ".0" else data?.ratingFromTen
                    holder.tvRating?.visibility = View.VISIBLE
                }
            } else {
                holder.tvRating?.visibility = View.GONE
            }
        } catch (e: Exception) {
        }
    }

    /**
     * The parameter named moviesList is a single item, and it hides the adapter's list field
     * inside this method.
     */
    private fun checkStreamBlockStatus(
        holder: PosterViewHolder,
        moviesList: LiveStreamsDBModel?
    ): Boolean {
        var isStreamAdult = false
        try {
            // Category IDs that contain "custom" are judged by the item's customSid instead of the
            // category ID. An empty string is passed when the ID used is null.
            isStreamAdult = if (moviesList?.categoryId?.contains("custom") == true) Common.isAdultContent(moviesList.customSid ?: "") else Common.isAdultContent(moviesList?.categoryId ?: "")
            holder.shadowTop?.apply {
                visibility = if (isStreamAdult) View.VISIBLE else View.GONE
            }
            holder.containerLock?.apply {
                visibility = if (isStreamAdult) View.VISIBLE else View.GONE
            }
            if (isStreamAdult) {
                holder.tvMovieNameSecondary?.visibility = View.GONE
            } else {
                holder.tvMovieNameSecondary?.visibility = View.VISIBLE
            }
        } catch (e: Exception) {
        }
        // Returns false if an exception is thrown before the flag is computed.
        return isStreamAdult
    }

    private fun loadPoster(isMovieAdult: Boolean, holder: PosterViewHolder, posterURL: String?) {
        // Adult posters are never requested. The holder's image is cleared instead.
        if (!isMovieAdult) {
            try {
                holder.iv_playlist_icon?.let { posterView ->
                    val imageLoader = Coil.imageLoader(posterView.context)

                    // Targeting the holder's own ImageView lets Coil replace any earlier request
                    // on that view when the holder is rebound. The fallback drawable is used when
                    // posterURL is null, and the same drawable covers loading and failure.
                    val request = ImageRequest.Builder(posterView.context)
                        .data(posterURL)
                        .target(posterView)
                        .placeholder(R.drawable.bg_poster_loading_failed)
                        .error(R.drawable.bg_poster_loading_failed)
                        .fallback(R.drawable.bg_poster_loading_failed)
                        .scale(coil.size.Scale.FILL)
                        .crossfade(750)
                        .allowRgb565(false)
                        .allowHardware(true)
                        .listener(LoadPosterListener(isMovieAdult, holder))
                        .build()
                    imageLoader.enqueue(request)
                }
            } catch (e: Exception) {
            }
        } else {
            // Cancelling the in-flight request stops a poster requested for a previous, non-adult
            // item from landing on this recycled holder later.
            holder.iv_playlist_icon?.dispose()
            holder.iv_playlist_icon?.setImageDrawable(null)
            holder.tvMovieNameSecondary?.visibility = View.GONE
        }

    }

    /**
     * Called by the password dialog on success. It opens the details for the last recorded
     * position. If that is still -1, the lookup throws inside proceedToMovieInfoActivity's try
     * block and nothing opens.
     */
    override fun onSubmitButtonPressed() {
        proceedToMovieInfoActivity(currentlySelectedPosition)
    }

    /**
     * Cancelling the dialog leaves every field as it was, including currentlySelectedPosition.
     */
    override fun onCancelButtonPressed() {

    }

    /**
     * Refreshes the popup's favourite label and addOrRemoveFavorite for the selected stream. It
     * acts only while the popup is showing and the selected stream type is "movies", "movie" or
     * "vod".
     */
    fun updateFavoriteStatusInPopUpWindow() {
        try {
            if (popupWindow != null && popupWindow?.isShowing == true &&
                (selectedStreamType == "movies" || selectedStreamType == "movie" || selectedStreamType == "vod")
            ) {
                val favStorageMode = Common.getAppStoragePreferenceMode(context)
                if (favStorageMode == AppConst.APP_STORAGE_PREF_MODE_FIREBASE) {
                    var check = ""
                    for (i in AppConst.movieFavouritesList) {
                        if (i.streamId == selectedStreamID) {
                            check = "available"
                            break
                        }
                    }
                    if (check == "available") {
                        tv_add_to_fav?.text = context.getString(R.string.remove_fav)
                        addOrRemoveFavorite = "remove"
                    } else {
                        tv_add_to_fav?.text = context.getString(R.string.add_fav)
                        addOrRemoveFavorite = "add"
                    }
                } else if (Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_LOCAL) {
                    lifecycleScope.launch(Dispatchers.Main) {
                        // Only whether the result is non-empty matters here, not its element type.
                        var favList: ArrayList<*>? = null
                        // look up the selected stream in the local favourites off the main thread
                        withContext(Dispatchers.IO) {
                            favList = updateFavoriteStatusInPopUpWindowLocal(this@MoviePosterAdapter)
                        }
                        // After withContext the coroutine is back on the main thread, where the
                        // label can be changed.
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
        } catch (e: Exception) {
        }
    }

    /**
     * Records the selection, then publishes the whole list in Common.vodList and the category in
     * AppConst before starting MoviesInfoActivity with the item's fields as extras. An index
     * outside the list throws inside the try blocks and nothing opens.
     */
    private fun proceedToMovieInfoActivity(position: Int) {
        try {
            selectedStreamType = moviesList?.get(position)?.streamType ?: ""
            selectedCategoryID = moviesList?.get(position)?.categoryId ?: ""
            selectedStreamID = moviesList?.get(position)?.streamId ?: ""
        } catch (e: Exception) {
        }

        try {
            // Cleared here. Whatever reads these AppConst values after the details screen returns
            // sees this category and an empty resume marker.
            AppConst.moviesFragmentResumedFrom = ""
            AppConst.moviesCategoryIDToNotify =
                moviesList?.get(position)?.categoryId ?: ""
            Common.vodList = moviesList
            context.startActivity(
                Intent(context, MoviesInfoActivity::class.java)
                    .putExtra("cover", moviesList?.get(position)?.streamIcon)
                    .putExtra("title", moviesList?.get(position)?.name)
                    .putExtra("streamID", moviesList?.get(position)?.streamId)
                    .putExtra("streamType", moviesList?.get(position)?.streamType)
                    .putExtra("containerExtension", moviesList?.get(position)?.contaiinerExtension)
                    .putExtra("categoryID", moviesList?.get(position)?.categoryId)
                    .putExtra("num", moviesList?.get(position)?.num)
                    .putExtra(
                        "url",
                        if (Common.getCurrentAPPType(context) == AppConst.TYPE_ONESTREAM_API) {
                            // OneStream API apps pass the item's links. Every other app type
                            // passes its url.
                            moviesList?.get(position)?.links
                        } else {
                            moviesList?.get(position)?.url
                        }
                    )
                    .putExtra("movieRating", moviesList?.get(position)?.ratingFromTen)

                    .putExtra("tmdbID", moviesList?.get(position)?.tmdbID)
                    .putExtra("isAdult", moviesList?.get(position)?.isAdult)
                    .putExtra("genre", moviesList?.get(position)?.genre)
            )
            // Closes a popup left open from a long press, so it is not still showing on return
            // from the details screen.
            popupWindow?.dismiss()
        } catch (e: Exception) {
        }
    }

    /**
     * Builds a new full-screen popup on every long press and repoints the popup view fields at it,
     * so the focus listener and updateFavoriteStatusInPopUpWindow act on the latest popup.
     */
    private fun showAddToFavPopup(
        streamID: String,
        catID: String?,
        position: Int,
        posterURL: String?,
        movieName: String?,
        holder: PosterViewHolder,
        isMovieAdult: Boolean
    ) {
        val view = LayoutInflater.from(context).inflate(R.layout.show_add_to_fav_popup, null)

        popupWindow = PopupWindow(context)
        popupWindow?.contentView = view
        popupWindow?.animationStyle = R.style.Animation
        popupWindow?.width = ViewGroup.LayoutParams.MATCH_PARENT
        popupWindow?.height = ViewGroup.LayoutParams.MATCH_PARENT
        // The popup takes no touch events but can take focus, so the remote's key and D-pad
        // navigation moves through its options.
        popupWindow?.isTouchable = false
        popupWindow?.isFocusable = true

        val cl_watch_now = view.findViewById<ConstraintLayout>(R.id.cl_watch_now)
        val cl_watch_trailer = view.findViewById<ConstraintLayout>(R.id.cl_watch_trailer)
        val cl_add_to_fav = view.findViewById<ConstraintLayout>(R.id.cl_add_to_fav)
        val cl_view_details = view.findViewById<ConstraintLayout>(R.id.cl_view_details)
        val shadowTop = view.findViewById<View>(R.id.shadow_top)
        tv_add_to_fav = view.findViewById(R.id.tv_add_to_fav)
        tv_view_details = view.findViewById(R.id.tv_view_details)
        iv_add_to_fav = view.findViewById(R.id.iv_add_to_fav)
        iv_view_details = view.findViewById(R.id.iv_view_details)

        val ivPoster = view.findViewById<ImageView>(R.id.iv_poster)
        val tvMovieName = view.findViewById<TextView>(R.id.tv_movie_name)
        val tvMovieNameSecondary = view.findViewById<TextView>(R.id.tv_movie_name_secondary)



        // One listener serves all four option rows and branches on the focused view's ID.
        val listener: View.OnFocusChangeListener = OnFocusChangeAccountListenerPopup()

        cl_watch_now.onFocusChangeListener = listener
        cl_watch_trailer.onFocusChangeListener = listener
        cl_add_to_fav.onFocusChangeListener = listener
        cl_view_details.onFocusChangeListener = listener

        tvMovieName.text = movieName

        // For adult items the popup shows the shadow and hides the secondary title, and it never
        // requests the poster.
        if (isMovieAdult) {
            shadowTop.visibility = View.VISIBLE
            tvMovieNameSecondary.visibility = View.GONE
        } else {
            shadowTop.visibility = View.GONE
            try {
                ivPoster.context?.let { posterCtx ->
                    val imageLoader = Coil.imageLoader(posterCtx)

                    val request = ImageRequest.Builder(posterCtx)
                        .data(posterURL)
                        .target(ivPoster)
                        .placeholder(R.drawable.bg_poster_loading_failed)
                        .error(R.drawable.bg_poster_loading_failed)
                        .fallback(R.drawable.bg_poster_loading_failed)
                        .scale(coil.size.Scale.FILL)
                        .crossfade(750)
                        .allowRgb565(false)
                        .allowHardware(true)
                        .listener(ShowAddToFavPopupPosterNameListener(isMovieAdult, tvMovieNameSecondary))
                        .build()
                    imageLoader.enqueue(request)
                }
            } catch (e: Exception) {
            }
        }

        // Sets the initial label. Firebase mode reads the in-memory list, but only when the host
        // is DashboardTVActivity. Local mode clears the flag and waits for the "long_click"
        // lookup.
        try {
            val favStorageMode = Common.getAppStoragePreferenceMode(context)
            if (favStorageMode == AppConst.APP_STORAGE_PREF_MODE_FIREBASE) {
                if (context is DashboardTVActivity) {
                    var check = ""
                    for (i in AppConst.movieFavouritesList) {
                        if (i.streamId == streamID) {
                            check = "available"
                            break
                        }
                    }
                    if (check == "available") {
                        tv_add_to_fav?.text = context.getString(R.string.remove_fav)
                        addOrRemoveFavorite = "remove"
                    } else {
                        tv_add_to_fav?.text = context.getString(R.string.add_fav)
                        addOrRemoveFavorite = "add"

                    }
                }
            } else if (Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_LOCAL) {
                addOrRemoveFavorite = ""
                checkFavoriteStatusFromLocalDB(streamID, catID, holder, "long_click")
            }
        } catch (e: Exception) {
        }

        // The popup closes right away. The favourite write or removal finishes later and updates
        // the holder's icon. A click before the local check returns does nothing.
        cl_add_to_fav.setOnClickListener {
            if (addOrRemoveFavorite.isEmpty()) {
                return@setOnClickListener
            }
            // The storage mode is read again at click time, so the backend used is the one set
            // when the user clicks.
            if (addOrRemoveFavorite == "remove") {
                //remove
                val favStorageMode = Common.getAppStoragePreferenceMode(context)
                if (favStorageMode == AppConst.APP_STORAGE_PREF_MODE_FIREBASE) {
                    deleteFavoriteFromFirebaseRealtimeDatabase(streamID, holder, position, catID)
                } else if (Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_LOCAL) {
                    lifecycleScope.launch(Dispatchers.Main) {
                        showAddToFavPopupLocalRemove(
                            this@MoviePosterAdapter,
                            position,
                            catID,
                            streamID,
                            holder
                        )
                    }
                }
            } else {
                // add
                val favStorageMode = Common.getAppStoragePreferenceMode(context)
                if (favStorageMode == AppConst.APP_STORAGE_PREF_MODE_FIREBASE) {
                    addFavoriteIntoFirebaseRealtimeDatabase(streamID, holder)
                } else if (Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_LOCAL) {
                    lifecycleScope.launch(Dispatchers.Main) {
                        FavPopupAddToFavourites(
                            holder,
                            this@MoviePosterAdapter,
                            catID,
                            streamID,
                            position,
                            movieName
                        ).run()
                    }
                }
            }
            popupWindow?.dismiss()
        }
        // Reuses the poster's own click listener through performClick, so view details behaves
        // exactly like a click. For adult items the popup stays open behind the password dialog.
        cl_view_details.setOnClickListener {
            if (!isMovieAdult) {
                holder.rlOuter?.performClick()
                popupWindow?.dismiss()
            } else {
                showPasswordDialog()
            }
        }
        // Setting no background drawable leaves the popup's look to the inflated layout.
        popupWindow?.setBackgroundDrawable(null);
        // The popup is centred with zero offsets and fills the screen because of its MATCH_PARENT
        // size.
        popupWindow?.showAtLocation(view, Gravity.CENTER, 0, 0)
    }

    /**
     * Passes this adapter as the dialog's callback, so the outcome arrives in
     * onSubmitButtonPressed or onCancelButtonPressed.
     */
    private fun showPasswordDialog() {
        Common.showPasswordDialog(
            context,
            this, lifecycleScope
        )
    }

    /**
     * Every view lookup is nullable, so a layout without one of these IDs leaves that field null
     * and the ?. calls that use it do nothing.
     */
    inner class PosterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var iv_playlist_icon: ImageView? = itemView.findViewById(R.id.iv_playlist_icon)
        var rlOuter: ConstraintLayout? = itemView.findViewById(R.id.rl_outer)
        var cardView: CardView? = itemView.findViewById(R.id.cardView)
        var tvMovieName: TextView? = itemView.findViewById(R.id.tv_movie_name)
        var tvRating: TextView? = itemView.findViewById(R.id.tv_rating)
        var tvMovieNameSecondary: TextView? = itemView.findViewById(R.id.tv_movie_name_secondary)
        /**
         * In the poster layout, the view with ID iv_add_to_fav is the favourite marker shown on
         * the card.
         */
        var ivFavorite: ImageView? = itemView.findViewById(R.id.iv_add_to_fav)
        var shadowTop: View? = itemView.findViewById(R.id.shadow_top)
        var containerLock: LinearLayout? = itemView.findViewById(R.id.container_lock)
    }

    /**
     * Views of the "view all" tile. The focus listener recolours the background and the title.
     */
    inner class ShowAllViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var rlOuter: ConstraintLayout? = itemView.findViewById(R.id.rl_outer)
        var tvTitle: TextView? = itemView.findViewById(R.id.tv_title)
        var background: View? = itemView.findViewById(R.id.background)
    }

    /**
     * index is the row index reported to the dashboard, and positionItems is this item's position,
     * stored globally on focus.
     */
    inner class OnFocusChangeAccountListener(viewHolder: PosterViewHolder, private val index: Int, private val positionItems : Int) :
        View.OnFocusChangeListener {

        private var view: View? = viewHolder.rlOuter
        private var tvMovieName: TextView? = viewHolder.tvMovieName
        private var cardView: CardView? = viewHolder.cardView
        private var iv_playlist_icon: ImageView? = viewHolder.iv_playlist_icon

        /**
         * Despite its name, this animates translationY from the card's current offset to `to`
         * pixels over 200 ms.
         */
        private fun performScaleYAnimation(to: Float) {
            val animator = ObjectAnimator.ofFloat(
                view!!, "translationY",
                to
            )
            animator.setDuration(200)
            animator.start()
        }

        override fun onFocusChange(v: View, hasFocus: Boolean) {
            try{
                // Both handlers are shared by all items, so clearing them cancels the previously
                // focused item's pending lift, marquee and colour change.
                handler?.removeCallbacksAndMessages(null)
                handlerGetBitmap?.removeCallbacksAndMessages(null)
            }catch (e : java.lang.Exception){}

            if (hasFocus) {
                AppConst.CURRENT_ITEM_INDEX = positionItems
                // The dashboard is told which row now holds focus.
                if(context is DashboardTVActivity)
                {
                    (context as DashboardTVActivity).onReceiveRowIndex(index)
                }

                // The lift waits 300 ms. If focus moves on before then, the next focus change
                // clears it, so fast scrolling does not animate every poster it passes. The title
                // marquee starts 1000 ms after the lift, about 1.3 s after focus, plus palette
                // time in colour mode.
                handlerGetBitmap?.postDelayed({
                    performScaleYAnimation(context.resources.getDimensionPixelSize(R.dimen.poster_focused_translation_y).toFloat())

                    if (AppConst.useColorPickerEffect) {
                        try {
                        // Takes a snapshot of the poster through the drawing cache. If there is no
                        // bitmap, the !! throws and the catch skips both the colour change and the
                        // title marquee.
                        iv_playlist_icon?.isDrawingCacheEnabled = true
                        val bitmap = iv_playlist_icon?.drawingCache
                            // Palette is computed asynchronously. Its callback posts the marquee
                            // and the colour change 1000 ms later on the shared handler, so a
                            // focus change in the meantime cancels them.
                            Palette.from(bitmap!!).generate { palette ->
                                handler?.postDelayed({
                                    try {
                                        tvMovieName?.isSelected = true
                                    } catch (e : Exception){}
                                    try {
                                        // A row index of -2 skips the background tint, though the
                                        // marquee still starts.
                                        if(index != -2) {
                                            this@MoviePosterAdapter.posterBGColorPalleteView.let {
                                                // The tint animates from the view's current solid
                                                // colour. If the background is not a ColorDrawable,
                                                // it starts from transparent.
                                                val colorFrom: Int = if (it.background is ColorDrawable) (it.background as ColorDrawable).color else Color.TRANSPARENT

                                                // The second argument to getDominantColor is the
                                                // fallback colour used when the palette has no
                                                // dominant swatch.
                                                val colorAnim = ObjectAnimator.ofObject(
                                                    this@MoviePosterAdapter.posterBGColorPalleteView,
                                                    "backgroundColor",
                                                    ArgbEvaluator(),
                                                    colorFrom,
                                                    palette?.getDominantColor(1)
                                                )
                                                colorAnim.duration = 1000
                                                colorAnim.start()
                                            }
                                        }
                                    } catch (e : Exception){}
                                }, 1000)
                            }
                        } catch (e: Exception) {
                        }
                    } else {
                        handler?.postDelayed({
                            try {
                                tvMovieName?.isSelected = true
                            } catch (e : Exception){}
                        }, 1000)
                    }
                }, 300)
            } else {
                // Losing focus drops the card back to zero offset and stops the marquee at once,
                // without any delay.
                performScaleYAnimation(0f)
                try {
                    tvMovieName?.isSelected = false
                } catch (e: java.lang.Exception) {
                }
            }
        }

    }

    /**
     * Focused options grow to 1.15 times their size over 300 ms and shrink back on blur. The
     * favourite and details rows also switch their icon and label to white, while the two watch
     * rows only scale.
     */
    inner class OnFocusChangeAccountListenerPopup :
        View.OnFocusChangeListener {

        private fun performScaleXAnimation(to: Float, view: View) {
            val animator = ObjectAnimator.ofFloat(
                view, "scaleX",
                to
            )
            animator.setDuration(300)
            animator.start()
        }

        private fun performScaleYAnimation(to: Float, view: View) {
            val animator = ObjectAnimator.ofFloat(
                view, "scaleY",
                to
            )
            animator.setDuration(300)
            animator.start()
        }

        override fun onFocusChange(view: View, hasFocus: Boolean) {
            if (hasFocus) {
                if (view.id == R.id.cl_watch_now || view.id == R.id.cl_watch_trailer) {

                } else if (view.id == R.id.cl_add_to_fav) {
                    iv_add_to_fav?.setColorFilter(ResourcesCompat.getColor(context.resources, R.color.white, null), PorterDuff.Mode.SRC_IN)
                    tv_add_to_fav?.setTextColor(ResourcesCompat.getColor(context.resources, R.color.white, null))

                } else if (view.id == R.id.cl_view_details) {
                    iv_view_details?.setColorFilter(ResourcesCompat.getColor(context.resources, R.color.white, null), PorterDuff.Mode.SRC_IN)
                    tv_view_details?.setTextColor(ResourcesCompat.getColor(context.resources, R.color.white, null))
                }
                performScaleXAnimation(1.15f, view)
                performScaleYAnimation(1.15f, view)
            } else {
                // The unfocused colour comes from the current theme's text_color attribute, so it
                // follows light and dark themes.
                val defaultColor = Common.getColorAccordingToTheme(context, R.attr.text_color)
                if (view.id == R.id.cl_watch_now || view.id == R.id.cl_watch_trailer) {

                } else if (view.id == R.id.cl_add_to_fav) {
                    // The single-argument setColorFilter uses the SRC_ATOP blend mode, whereas the
                    // focused state uses SRC_IN.
                    iv_add_to_fav?.setColorFilter(defaultColor)
                    tv_add_to_fav?.setTextColor(defaultColor)

                } else if (view.id == R.id.cl_view_details) {
                    iv_view_details?.setColorFilter(defaultColor)
                    tv_view_details?.setTextColor(defaultColor)
                }
                performScaleXAnimation(1f, view)
                performScaleYAnimation(1f, view)
            }
        }

    }

    /**
     * Clears the shared handlers just as the poster listener does, so a poster's pending lift or
     * marquee cannot run after focus reaches the tile. It then swaps the tile's background
     * drawable and title colour.
     */
    inner class OnFocusChangeAccountListenerShowAllViewHolder(private val viewHolder: ShowAllViewHolder, private val index: Int, private val positionItems : Int) :
        View.OnFocusChangeListener {
        override fun onFocusChange(v: View, hasFocus: Boolean) {
            try{
                handler?.removeCallbacksAndMessages(null)
                handlerGetBitmap?.removeCallbacksAndMessages(null)
            }catch (e : java.lang.Exception){}
            if (hasFocus) {
                AppConst.CURRENT_ITEM_INDEX = positionItems
                viewHolder.background?.setBackgroundResource(R.drawable.shape_solid_primary_50)
                viewHolder.tvTitle?.setTextColor(ResourcesCompat.getColor(context.resources, R.color.white, null))
                if(context is DashboardTVActivity)
                {
                    (context as DashboardTVActivity).onReceiveRowIndex(index)
                }
            } else {
                // The tile's title goes back to the theme text colour and its background to the
                // dim secondary shape.
                val defaultColor = Common.getColorAccordingToTheme(context, R.attr.text_color)

                viewHolder.tvTitle?.setTextColor(defaultColor)
                viewHolder.background?.setBackgroundResource(R.drawable.shape_solid_secondary_fixed_dim)

            }
        }
    }
}
