/*
 * Shows a horizontal row of poster cards, one per RecentMoviesInfoModel, on a TV dashboard that is
 * driven by D-pad focus. Binding first decides whether an item is locked as adult content, then
 * sets the rating, loads the poster with Coil and sets the favourite marker, using either
 * in-memory Firebase lists or the local database. Focusing a card lifts it and, after a 300 ms
 * pause, asks DashboardTVActivity to load that movie's or series's details. Clicking opens
 * MoviesInfoActivity or SeriesInfoActivity, and locked items go through a password dialog first. A
 * long press opens a full-screen popup whose favourite button writes to Firebase or the local
 * database, depending on the storage mode; the selection fields are filled beforehand because
 * onSubmitButtonPressed and updateFavoriteStatusInPopUpWindow read them later.
 */
package com.dalredor.megatvsapphiretvboxapp.adapter

import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.os.Build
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
import androidx.palette.graphics.Palette
import androidx.recyclerview.widget.RecyclerView
import coil.dispose
import coil.Coil
import coil.request.ErrorResult
import coil.request.ImageRequest
import coil.request.SuccessResult
import coil.size.Scale
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.activity.DashboardTVActivity
import com.dalredor.megatvsapphiretvboxapp.activity.MoviesInfoActivity
import com.dalredor.megatvsapphiretvboxapp.activity.SeriesInfoActivity
import com.dalredor.megatvsapphiretvboxapp.callback.CustomKeyboardCallbackListener
import com.dalredor.megatvsapphiretvboxapp.model.LiveStreamsDBModel
import com.dalredor.megatvsapphiretvboxapp.model.RecentMoviesInfoModel
import com.dalredor.megatvsapphiretvboxapp.repository.MyCustomRepositoryClass
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import java.text.SimpleDateFormat
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * recentlyAddedList is the data source and also the list that updateDataSet clears and refills, so
 * the caller's list object changes along with the adapter. lifecycleScope runs every
 * local-database favourite coroutine started here, and posterBGColorPalleteView is the view whose
 * background the focus listener can animate. The Firebase paths and the info loading cast context
 * to DashboardTVActivity, so they only take effect when the adapter is hosted there.
 */
class TopPicksAdapter(
    val context: Context,
    val recentlyAddedList: ArrayList<RecentMoviesInfoModel>,
    private val posterBGColorPalleteView: View?,
    private val rowIndex: Int,
    private val lifecycleScope: LifecycleCoroutineScope,
    val repo: MyCustomRepositoryClass?
) :
    RecyclerView.Adapter<TopPicksAdapter.ViewHolder>(), CustomKeyboardCallbackListener {

    /**
     * Holds the popup from the most recent long press; each long press builds a new one and
     * overwrites this field. Opening an info screen or pressing the favourite button dismisses
     * whatever it holds, and updateFavoriteStatusInPopUpWindow only acts while it is showing.
     */
    private var popupWindow: PopupWindow? = null
    /**
     * These popup views are kept as fields, not locals, so that OnFocusChangeAccountListenerPopup
     * and updateFavoriteStatusInPopUpWindow can recolour or relabel them; they always point at the
     * views of the latest popup.
     */
    private var iv_add_to_fav: ImageView? = null
    private var iv_view_details: ImageView? = null
    private var tv_view_details: TextView? = null
    var tv_add_to_fav: TextView? = null
    /**
     * The selected item's stream id, list position and type are set on a locked click, on a long
     * press and in proceedToInfoActivity. They are read back by onSubmitButtonPressed after the
     * password dialog and by updateFavoriteStatusInPopUpWindow, so they must be written before
     * either of those can run.
     */
    var currentlySelectedStreamID: String = ""
    /**
     * Holds "add" or "remove". It is decided when the popup opens or is refreshed, and it picks
     * the branch the favourite button takes when clicked.
     */
    var addOrRemoveFavorite: String = ""
    var selectedCategoryID: String = ""
    private var selectedStreamType: String = ""
    /**
     * Starts at -1, which no real position matches, so the first focus always schedules an info
     * load; later focus on the same position skips the reload.
     */
    private var lastTopPicksAdapterPosition: Int = -1
    private var currentlySelectedIndexPosition = -1
    /**
     * All three handlers post to the main looper, and every focus change clears all of them first,
     * so delayed work queued for a card the user has already left does not run.
     */
    private var handler: Handler? = Handler(Looper.getMainLooper())
    private var handlerGetBitmap: Handler? = Handler(Looper.getMainLooper())
    private var handlerFetchMovieInfo: Handler? = Handler(Looper.getMainLooper())

    /**
     * Uses the numeric stream id as the row id when it parses, and falls back to the position
     * otherwise. For example, streamID "12345" gives 12345, while null (the !! throws) or "abc"
     * (NumberFormatException) gives the position, such as 3.
     */
    override fun getItemId(position: Int): Long {
        return try {
            recentlyAddedList[position].streamID?.toLong()!!
        } catch (e: Exception) {
            position.toLong()
        }
    }

    override fun getItemCount(): Int = recentlyAddedList.size

    // declare a view holder class
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Each view lookup is nullable because findViewById may return null, and every use in this
         * adapter goes through a safe call.
         */
        var iv_playlist_icon: ImageView? = itemView.findViewById(R.id.iv_playlist_icon)
        var rlOuter: ConstraintLayout? = itemView.findViewById(R.id.rl_outer)
        var cardView: CardView? = itemView.findViewById(R.id.cardView)
        var tvMovieName: TextView? = itemView.findViewById(R.id.tv_movie_name)
        var tvMovieRating: TextView? = itemView.findViewById(R.id.tv_movie_rating)
        var tvMovieNameSecondary: TextView? = itemView.findViewById(R.id.tv_movie_name_secondary)
        var ivAddToFav: ImageView? = itemView.findViewById(R.id.iv_add_to_fav)
        var shadowTop: View? = itemView.findViewById(R.id.shadow_top)
        var containerLock: LinearLayout? = itemView.findViewById(R.id.container_lock)

    }

    /**
     * Writes a favourite under ref/<root node>/PARENT_PATH_FAV/<movies or series>/<streamID>, with
     * the current time in seconds as its value. The root node name comes from Common; if that call
     * throws, an empty name is used. If context is not a DashboardTVActivity, or its ref is null,
     * the cast or the !! throws, the exception is swallowed and nothing is written. The card's
     * marker is shown when the write succeeds and hidden when it fails.
     */
    private fun addFavoriteIntoFirebaseRealtimeDatabase(streamID: String, holder: ViewHolder, type: String) {

        var mPlaylistName = ""
        try {
            mPlaylistName = Common.getFirebaseRootNodeAddress(context, AppConst.useMD5forFirebaseEncryption)
        } catch (e: Exception) {
        }

        // The three strings "movies", "movie" and "vod" select the movie node. Any other value,
        // including the literal "series" passed from the popup, selects the series node.
        try {
            val ref: DatabaseReference = when (type) {
                "movies", "movie", "vod" -> {
                    (context as DashboardTVActivity).ref?.child(mPlaylistName)

                        ?.child(AppConst.PARENT_PATH_FAV)
                        ?.child(AppConst.CHILD_PATH_MOVIES)!!
                }

                else -> {
                    (context as DashboardTVActivity).ref?.child(mPlaylistName)
                        ?.child(AppConst.PARENT_PATH_FAV)
                        ?.child(AppConst.CHILD_PATH_SERIES)!!
                }
            }
            val childUpdates = HashMap<String, Any>()
            // Integer division drops the milliseconds; for example, 5_999 ms becomes 5 seconds.
            childUpdates[streamID] = System.currentTimeMillis() / 1000
            // updateChildren merges only this one key into the node, so the other favourites
            // stored beside it are left as they are.
            ref.updateChildren(childUpdates, object : DatabaseReference.CompletionListener {
                override fun onComplete(error: DatabaseError?, databaseReference: DatabaseReference) {
                    if (error == null) {
                        holder.ivAddToFav?.visibility = View.VISIBLE
                    } else {
                        holder.ivAddToFav?.visibility = View.GONE
                    }
                }
            })
        } catch (_: Exception) {
        }
    }

    /**
     * Builds the same path as addFavoriteIntoFirebaseRealtimeDatabase, but down to the stream id's
     * own node, and removes that node. The marker is hidden only on success; on an error it keeps
     * its current state. The same cast and !! failures are swallowed here too.
     */
    private fun deleteFavoriteFromFirebaseRealtimeDatabase(
        streamID: String,
        holder: ViewHolder,
        type: String
    ) {

        var mPlaylistName = ""
        try {
            mPlaylistName = Common.getFirebaseRootNodeAddress(context, AppConst.useMD5forFirebaseEncryption)
        } catch (e: Exception) {
        }

        try {
            val ref: DatabaseReference = when (type) {
                "movies", "movie", "vod" -> {
                    (context as DashboardTVActivity).ref?.child(mPlaylistName)
                        ?.child(AppConst.PARENT_PATH_FAV)
                        ?.child(AppConst.CHILD_PATH_MOVIES)?.child(streamID)!!
                }

                else -> {
                    (context as DashboardTVActivity).ref?.child(mPlaylistName)
                        ?.child(AppConst.PARENT_PATH_FAV)
                        ?.child(AppConst.CHILD_PATH_SERIES)?.child(streamID)!!
                }
            }
            // remove node from favourite
            ref.removeValue(object : DatabaseReference.CompletionListener {
                override fun onComplete(error: DatabaseError?, databaseReference: DatabaseReference) {
                    if (error == null) {
                        holder.ivAddToFav?.visibility = View.GONE
                    }
                }
            })
        } catch (_: Exception) {
        }
    }

    /**
     * Reads every field with a fallback of "" for null. The block status is computed first because
     * its result decides the secondary title, whether the poster is requested at all, and whether
     * a click opens details or asks for a password. type and streamType read the same field.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val categoryID = recentlyAddedList[position].categoryID ?: ""
        val type = recentlyAddedList[position].type ?: ""
        val refCatID = recentlyAddedList[position].refCatID ?: ""
        val iconURL = recentlyAddedList[position].cover ?: ""
        val movieName = recentlyAddedList[position].name ?: ""
        val streamID = recentlyAddedList[position].streamID ?: ""
        val rating = recentlyAddedList[position].rating ?: ""
        val streamType = recentlyAddedList[position].type ?: ""

        // Besides returning the status, this call also shows or hides the lock overlay and top
        // shadow on the card.
        val isStreamBlocked = checkStreamBlockStatus(holder, categoryID, refCatID)
        // The primary title takes the raw name. The focus listener shows it only while the card
        // has focus and hides it again on focus loss.
        holder.tvMovieName?.text = recentlyAddedList[position].name
        if (isStreamBlocked) {
            holder.tvMovieNameSecondary?.visibility = View.GONE
        } else {
            holder.tvMovieNameSecondary?.visibility = View.VISIBLE
        }
        // Locked items get an empty, hidden secondary title, so no name shows over the lock.
        // Unlocked items show the name until their poster finishes loading.
        holder.tvMovieNameSecondary?.text = if (isStreamBlocked) {
            ""
        } else {
            movieName
        }

        setRating(rating, holder)
        setStreamIcon(holder, iconURL, isStreamBlocked)
        // Sets the favourite marker, either directly from the in-memory Firebase lists or later
        // from a coroutine for the local database.
        checkFavoriteStatus(type, holder, streamID, categoryID)

        // item click opens the info screen, or asks for the password when the stream is blocked
        holder.rlOuter?.setOnClickListener {
            // The listener captures the position and stream id from this bind. A later
            // notifyItemChanged rebinds the card and replaces the listener, so the values stay
            // matched to the item shown. The locked branch stores the selection so that
            // onSubmitButtonPressed can open the same item once the password is accepted.
            if (!isStreamBlocked) {
                proceedToInfoActivity(position, streamID, streamType)
            } else {
                currentlySelectedStreamID = streamID
                currentlySelectedIndexPosition = position
                selectedStreamType = streamType
                showPasswordDialog()
            }
        }

        // A new listener is attached on every bind. Passing -2 as the index means
        // onReceiveRowIndex receives -2, and the palette background animation, which needs an
        // index other than -2, is skipped for these cards.
        holder.rlOuter?.onFocusChangeListener = OnFocusChangeAccountListener(
            holder,
            -2,
            position,
            streamType,
            isStreamBlocked
        )


        // setting long click listener
        holder.rlOuter?.setOnLongClickListener {
            // storing data to show add to fav pop up window.
            currentlySelectedStreamID = streamID
            // Filled before the popup opens so that updateFavoriteStatusInPopUpWindow and the
            // password submit path can find the item later without it being passed again.
            currentlySelectedIndexPosition = position
            selectedStreamType = streamType
            // As in proceedToInfoActivity, a null categoryID falls back to an empty string.
            selectedCategoryID = recentlyAddedList[position].categoryID ?: ""

            // open poster details popup
            showAddToFavPopup(
                streamID,
                position,
                recentlyAddedList[position].cover,
                recentlyAddedList[position].name,
                holder,
                recentlyAddedList[position],
                isStreamBlocked
            )
            // Returning true consumes the long press, so the click listener is not also fired when
            // the press is released.
            true
        }

    } // end of onBindViewHolder


    /**
     * Called by the password dialog after a correct password. It reopens the item recorded most
     * recently in the selection fields, whether that came from a locked click or from a long press
     * followed by view details.
     */
    override fun onSubmitButtonPressed() {
        proceedToInfoActivity(currentlySelectedIndexPosition, currentlySelectedStreamID, selectedStreamType)
    }

    /**
     * The selection fields are left as they are; the next click or long press overwrites them.
     */
    override fun onCancelButtonPressed() {
        // do nothing
    }

    /**
     * attachToRoot is false because RecyclerView attaches the item view itself; passing parent
     * still lets the layout's root take its layout params from the parent.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val mNewHolder = inflater.inflate(R.layout.layout_top_picks_adapter, parent, false)
        return ViewHolder(mNewHolder)
    }

    /**
     * Hides the rating when it is empty or exactly "0", and pads single-character ratings with
     * ".0". Traced: "" is hidden, "0" is hidden, "7" shows "7.0", "7.5" and "10" show unchanged,
     * and "0.0" shows as "0.0" because only the exact string "0" is hidden.
     */
    private fun setRating(
        rating: String, holder: ViewHolder
    ) {
        // setting rating
        try {
            if (rating.isNotEmpty()) {
                if (rating != "0") {
                    holder.tvMovieRating?.text = if (rating.length == 1) {
                        "$rating.0"
                    } else {
                        rating
                    }
                    holder.tvMovieRating?.visibility = View.VISIBLE
                } else {
                    holder.tvMovieRating?.visibility = View.GONE
                }
            } else {
                holder.tvMovieRating?.visibility = View.GONE
            }
        } catch (_: Exception) {
        }
    }

    /**
     * Copies the row into a single LiveStreamsDBModel, publishes it in Common.vodList, records the
     * category and a source tag in AppConst, then starts MoviesInfoActivity with the same values
     * as extras. Both url and links get the row's url. Any open popup is dismissed after the
     * activity starts.
     */
    fun openMovieDetailsScreen(position: Int) {
        val mTempModel = LiveStreamsDBModel()
        mTempModel.name = recentlyAddedList[position].name
        mTempModel.streamIcon = recentlyAddedList[position].cover
        mTempModel.streamId = recentlyAddedList[position].streamID
        mTempModel.streamType = recentlyAddedList[position].type
        mTempModel.contaiinerExtension = recentlyAddedList[position].containerExtension
        mTempModel.categoryId = recentlyAddedList[position].categoryID
        mTempModel.num = recentlyAddedList[position].num.toString()
        mTempModel.url = recentlyAddedList[position].url
        mTempModel.links = recentlyAddedList[position].url
        // A null or non-numeric duration becomes 0; for example, "5400" gives 5400, while "1h30"
        // throws NumberFormatException and gives 0.
        mTempModel.movieDuraton =
            if (recentlyAddedList[position].duration != null) {
                try {
                    recentlyAddedList[position].duration?.toLong()!!
                } catch (_: Exception) {
                    0
                }
            } else {
                0
            }

        mTempModel.ratingFromTen = recentlyAddedList[position].rating
        mTempModel.tmdbID = recentlyAddedList[position].tmdbID
        mTempModel.isAdult = recentlyAddedList[position].isAdult
        mTempModel.genre = recentlyAddedList[position].genre
        val mTempLiveStreamsDBModelArrayList: ArrayList<LiveStreamsDBModel> =
            ArrayList<LiveStreamsDBModel>()
        mTempLiveStreamsDBModelArrayList.add(mTempModel)

        // Common.vodList is replaced with a list holding only this movie, so whatever it held
        // before is dropped.
        Common.vodList = mTempLiveStreamsDBModelArrayList
        // These globals are written before startActivity, so they are already set when the new
        // screen starts.
        AppConst.moviesCategoryIDToNotify = recentlyAddedList[position].categoryID ?: ""
        AppConst.moviesFragmentResumedFrom = "Top_Picks_Adapter"
        val mIntent = Intent(context, MoviesInfoActivity::class.java)
        // from_favorites is sent as the string "false", not as a boolean, so the receiver has to
        // read it as a string extra.
        mIntent.putExtra("from_favorites", "false")
        mIntent.putExtra("cover", recentlyAddedList[position].cover)
        mIntent.putExtra("title", recentlyAddedList[position].name)
        mIntent.putExtra("streamID", recentlyAddedList[position].streamID)
        mIntent.putExtra("streamType", recentlyAddedList[position].type)
        mIntent.putExtra("containerExtension", recentlyAddedList[position].containerExtension)
        mIntent.putExtra("categoryID", recentlyAddedList[position].categoryID)
        mIntent.putExtra("num", recentlyAddedList[position].num.toString())
        mIntent.putExtra("url", recentlyAddedList[position].url)
        mIntent.putExtra("movieRating", recentlyAddedList[position].rating)
        mIntent.putExtra("tmdbID", recentlyAddedList[position].tmdbID)
        mIntent.putExtra("isAdult", recentlyAddedList[position].isAdult)
        mIntent.putExtra("genre", recentlyAddedList[position].genre)
        context.startActivity(mIntent)
        this.popupWindow?.dismiss()
    }

    /**
     * Starts SeriesInfoActivity with the row's fields as extras, passing the stream id as seriesID
     * and the description as plot, after writing the series category and source tag to AppConst.
     * Unlike the movie path, Common.vodList is left untouched.
     */
    fun openSeriesDetailsScreen(position: Int) {
        AppConst.seriesCategoryIDToNotify = recentlyAddedList[position].categoryID ?: ""
        AppConst.seriesFragmentResumedFrom = "Top_Picks_Adapter"
        val intent = Intent(context, SeriesInfoActivity::class.java)
        intent.putExtra("num", recentlyAddedList[position].num.toString())
        intent.putExtra("name", recentlyAddedList[position].name)
        intent.putExtra("streamType", recentlyAddedList[position].type)
        intent.putExtra("seriesID", recentlyAddedList[position].streamID.toString())
        intent.putExtra("cover", recentlyAddedList[position].cover)
        intent.putExtra("plot", recentlyAddedList[position].description)
        intent.putExtra("cast", recentlyAddedList[position].cast)
        intent.putExtra("director", recentlyAddedList[position].director)
        intent.putExtra("genre", recentlyAddedList[position].genre)
        intent.putExtra("releaseDate", recentlyAddedList[position].releaseDate)
        intent.putExtra("lastModified", recentlyAddedList[position].lastModified)
        intent.putExtra("rating", recentlyAddedList[position].rating)
        intent.putExtra("categoryID", recentlyAddedList[position].categoryID)
        intent.putExtra("youtubeTrailer", recentlyAddedList[position].youtubeTrailer)
        intent.putExtra("backdrop", recentlyAddedList[position].backdropPath)
        intent.putExtra("tmdbID", recentlyAddedList[position].tmdbID)
        context.startActivity(intent)
        this.popupWindow?.dismiss()
    }

    /**
     * Created once per bind, it captures the holder's views together with that bind's position,
     * type and lock state. Focus gain schedules the info load, the lift and the palette work;
     * focus loss lowers the card and hides its title.
     */
    inner class OnFocusChangeAccountListener(
        viewHolder: ViewHolder,
        private val index: Int,
        private val positionItems: Int,
        private val type: String?,
        private val isStreamBlocked: Boolean,
    ) : View.OnFocusChangeListener {
        /**
         * The card's outer view is the target of the translation animation; the !! in
         * performScaleYAnimation relies on the holder having found rl_outer.
         */
        private var view: View? = null
        private var tvMovieName: TextView? = null
        private var cardView: CardView? = null
        private var iv_playlist_icon: ImageView? = null

        init {
            view = viewHolder.rlOuter
            tvMovieName = viewHolder.tvMovieName
            cardView = viewHolder.cardView
            iv_playlist_icon = viewHolder.iv_playlist_icon
        }

        /**
         * The handlers are cleared first on both gain and loss. A fast D-pad sweep from card 3 to
         * 4 to 5 clears 3's and 4's pending posts as focus leaves each one, so only card 5's
         * delayed work runs.
         */
        @SuppressLint("ResourceType")
        override fun onFocusChange(v: View, hasFocus: Boolean) {
            try {
                handler?.removeCallbacksAndMessages(null)
                handlerGetBitmap?.removeCallbacksAndMessages(null)
                handlerFetchMovieInfo?.removeCallbacksAndMessages(null)
            } catch (e: Exception) {
            }
            if (hasFocus) {

                tvMovieName?.visibility = View.VISIBLE
                // The focused position is stored globally and the row index is reported before any
                // delay, so both are current even if the user moves on within 300 ms.
                AppConst.CURRENT_ITEM_INDEX = positionItems
                if (context is DashboardTVActivity) {
                    (context as DashboardTVActivity).onReceiveRowIndex(index)
                }

                // The info load is keyed on position. Leaving this row and returning to the same
                // card keeps lastTopPicksAdapterPosition unchanged, so no second load is queued;
                // moving to another card in this row changes it.
                if (lastTopPicksAdapterPosition != positionItems) {
                    lastTopPicksAdapterPosition = positionItems
                    handlerFetchMovieInfo?.postDelayed(
                        {
                            try {
                                if (context is DashboardTVActivity) {
                                    // The three movie type strings call loadTopPicksMovieInfo;
                                    // every other type, including null, calls
                                    // loadTopPicksSeriesInfo with the backdrop as well. The item
                                    // is read from the list when the post runs, not when it was
                                    // queued.
                                    if (type == "movies" || type == "movie" || type == "vod") {
                                        (context as DashboardTVActivity).loadTopPicksMovieInfo(
                                            recentlyAddedList[positionItems].name,
                                            recentlyAddedList[positionItems].streamID,
                                            isStreamBlocked,
                                        )
                                    } else {
                                        (context as DashboardTVActivity).loadTopPicksSeriesInfo(
                                            recentlyAddedList[positionItems].name,
                                            recentlyAddedList[positionItems].streamID,
                                            recentlyAddedList[positionItems].backdropPath,
                                            isStreamBlocked,
                                        )
                                    }
                                }
                            } catch (e: Exception) {
                            }
                        },
                        300L
                    )
                }

                // After 300 ms the card is lifted by the top_picks_focused_translation_y
                // dimension. Its current image is then handed to Palette, and one second after the
                // palette is ready the title is selected and the background colour may be
                // animated.
                handlerGetBitmap?.postDelayed(
                    {
                        // lift the focused poster
                        performScaleYAnimation(
                            context.resources.getDimensionPixelSize(R.dimen.top_picks_focused_translation_y).toFloat()
                        )

                        // The drawing cache renders the ImageView into a Bitmap, so the palette
                        // comes from whatever it shows at that moment, poster or placeholder. If
                        // the cache is null, no palette is made and the title is not selected.
                        iv_playlist_icon?.isDrawingCacheEnabled = true
                        val drawable = iv_playlist_icon?.drawingCache
                        if (drawable != null) {
                            try {
                                // generate works asynchronously and delivers its callback on the
                                // main thread, where the further one-second post is queued on
                                // handler, so a later focus change can still cancel it.
                                Palette.from(drawable).generate { palette: Palette? ->
                                    handler?.postDelayed(
                                        {
                                            try {
                                                tvMovieName?.isSelected = true
                                            } catch (e: Exception) {
                                            }
                                            try {
                                                if (index != -2) {
                                                    // The start colour is the view's current
                                                    // ColorDrawable colour, or 0 (transparent) for any
                                                    // other or missing background. 1 is the default that
                                                    // getDominantColor returns when the palette has no
                                                    // dominant swatch.
                                                    val colorFrom =
                                                        posterBGColorPalleteView?.background.let {
                                                            if (it is ColorDrawable) {
                                                                it.color
                                                            } else {
                                                                0
                                                            }
                                                        }
                                                    val colorTo = palette?.getDominantColor(1)
                                                    val colorAnimation =
                                                        ObjectAnimator.ofObject(
                                                            posterBGColorPalleteView,
                                                            "backgroundColor",
                                                            ArgbEvaluator(),
                                                            colorFrom,
                                                            colorTo
                                                        )
                                                    // ArgbEvaluator blends each colour channel
                                                    // separately over the 1000 ms animation, starting
                                                    // from the colour the background has at that moment.
                                                    colorAnimation.duration = 1000 // milliseconds
                                                    colorAnimation.start()
                                                }
                                            } catch (e: Exception) {
                                            }
                                        },
                                        1000L
                                    )
                                }
                            } catch (e: Exception) {
                            }
                        }
                    },
                    300L
                )
            } else {
                // move the poster back to its normal position
                performScaleYAnimation(0f)

                try {
                    // The title disappears at once, while the card takes 200 ms to move back;
                    // deselecting it stops any selection-driven effect on the text.
                    tvMovieName?.visibility = View.INVISIBLE
                    tvMovieName?.isSelected = false
                } catch (e: Exception) {
                }

            }
        } // end of on focus change method

        /**
         * Despite its name, this animates translationY to an absolute pixel value over 200 ms.
         * Because the value is absolute, repeated focus changes do not add up: gaining focus moves
         * the card to the dimension's offset, and 0 returns it to rest.
         */
        private fun performScaleYAnimation(scale: Float) {
            val scaleXAnimator = ObjectAnimator.ofFloat(view!!, "translationY", scale)
            scaleXAnimator.duration = 200 // Animation duration in milliseconds
            scaleXAnimator.start()
        }
    } // end of OnFocusChangeAccountListener



    /**
     * Category ids containing "custom" are checked through refCatID, and all others through their
     * own id; Common.isAdultContent decides. For example, "custom_5" with refCatID "12" checks
     * "12", while "12" checks itself. If the check throws, the result stays false and the overlay
     * views keep their previous visibility.
     */
    private fun checkStreamBlockStatus(
        holder: ViewHolder,
        categoryID: String,
        refCatID: String
    ): Boolean {
        var isStreamBlocked = false
        try {
            isStreamBlocked = if (categoryID.contains("custom")) {
                Common.isAdultContent(refCatID)

            } else {
                Common.isAdultContent(categoryID)
            }
            if (isStreamBlocked) {
                holder.shadowTop?.visibility = View.VISIBLE
                holder.containerLock?.visibility = View.VISIBLE
            } else {
                holder.shadowTop?.visibility = View.GONE
                holder.containerLock?.visibility = View.GONE
            }
        } catch (e: Exception) {
        }
        return isStreamBlocked
    }


    /**
     * The icon view is made visible first in every case. For locked items, dispose cancels any
     * Coil request still running on this recycled view, so a previous item's poster cannot arrive
     * afterwards, and then the image is cleared.
     */
    private fun setStreamIcon(holder: ViewHolder, iconURL: String, isStreamBlocked: Boolean) {
        holder.iv_playlist_icon?.visibility = View.VISIBLE

        try {
            // Blocked items make no image request; their image is cleared instead.
            if (!isStreamBlocked) {
                loadImage(holder.iv_playlist_icon, isStreamBlocked, iconURL, holder.tvMovieNameSecondary)
            } else {
                holder.iv_playlist_icon?.dispose()
                holder.iv_playlist_icon?.setImageDrawable(null)
                holder.tvMovieNameSecondary?.visibility = View.GONE
            }
        } catch (e: Exception) {
        }
    }

    // loading stream icon into imageview by using Coil
    private fun loadImage(
        ivChannelIcon: ImageView?,
        isStreamBlocked: Boolean,
        streamICON: String,
        tvMovieNameSecondary: TextView?
    ) {
        // Placeholder, error and fallback share one drawable, so a card never stays blank.
        // size(750) bounds the decoded bitmap, and Scale.FIT keeps the whole poster visible.
        // Hardware bitmaps cannot be drawn into a software canvas such as the drawing cache the
        // focus listener reads, so allowHardware(false) requests software bitmaps.
        ivChannelIcon?.let {
            val mImageLoader = Coil.imageLoader(ivChannelIcon.context)
            val mImageRequest = ImageRequest.Builder(ivChannelIcon.context)
                .data(streamICON)
                .target(ivChannelIcon)
            mImageRequest.placeholder(R.drawable.bg_poster_loading_failed)
            mImageRequest.error(R.drawable.bg_poster_loading_failed)
            mImageRequest.fallback(R.drawable.bg_poster_loading_failed)
            mImageRequest.scale(Scale.FIT)
            mImageRequest.size(750)
            mImageRequest.allowHardware(false)
            mImageRequest.crossfade(true)
            // The secondary title stays visible while loading and after an error or cancellation,
            // so the name stands in for a missing poster; it is hidden only when a poster loads
            // successfully.
            mImageRequest.listener(object : ImageRequest.Listener {
                override fun onStart(request: ImageRequest) {
                    if (!isStreamBlocked) {
                        tvMovieNameSecondary?.visibility = View.VISIBLE
                    }
                    super.onStart(request)
                }

                override fun onCancel(request: ImageRequest) {
                    if (!isStreamBlocked) {
                        tvMovieNameSecondary?.visibility = View.VISIBLE
                    }
                    super.onCancel(request)
                }

                override fun onError(request: ImageRequest, result: ErrorResult) {
                    if (!isStreamBlocked) {
                        tvMovieNameSecondary?.visibility = View.VISIBLE
                    }
                    super.onError(request, result)
                }

                override fun onSuccess(request: ImageRequest, result: SuccessResult) {
                    if (!isStreamBlocked) {
                        tvMovieNameSecondary?.visibility = View.GONE
                    }
                    super.onSuccess(request, result)
                }
            })
            // enqueue returns at once; the result is delivered to the target ImageView on the main
            // thread, together with the listener callbacks above.
            mImageLoader.enqueue(mImageRequest.build())
        }
    }

    /**
     * Records the selection and then picks the screen. The three movie type strings open the movie
     * details, and anything else, including null or an empty type, opens the series details.
     */
    private fun proceedToInfoActivity(position: Int, streamID: String, streamType: String?) {
        currentlySelectedStreamID = streamID
        currentlySelectedIndexPosition = position
        selectedStreamType = streamType ?: ""
        selectedCategoryID = recentlyAddedList[position].categoryID ?: ""
        when (streamType) {
            "movies", "movie", "vod" -> {
                openMovieDetailsScreen(currentlySelectedIndexPosition)
            }

            else -> {
                openSeriesDetailsScreen(currentlySelectedIndexPosition)
            }
        }
    }

    /**
     * API 33 and later take flags as PackageInfoFlags, while older versions use the deprecated int
     * overload. Both overloads throw NameNotFoundException for an unknown package, which cit
     * catches.
     */
    @Suppress("DEPRECATION")
    fun PackageManager.getPackageInfoCompat(packageName: String, flags: Int = 0): PackageInfo =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(flags.toLong()))
        } else {
            getPackageInfo(packageName, flags)
        }!!

    /**
     * Builds a new full-screen popup on every long press and stores it in popupWindow. It fills in
     * the title and poster, labels the favourite button from the current favourite state, wires up
     * the favourite and details buttons, and then shows it centred.
     */
    private fun showAddToFavPopup(
        streamID: String,
        position: Int,
        streamIcon: String?,
        name: String?,
        holder: ViewHolder,
        recentMoviesInfoModel: RecentMoviesInfoModel,
        isStreamBlocked: Boolean
    ) {
        val popUpView = LayoutInflater.from(context).inflate(R.layout.show_add_to_fav_popup, null)

        popupWindow = PopupWindow(context)
        popupWindow?.contentView = popUpView
        popupWindow?.animationStyle = R.style.Animation
        popupWindow?.width = ViewGroup.LayoutParams.MATCH_PARENT
        popupWindow?.height = ViewGroup.LayoutParams.MATCH_PARENT
        // Not touchable, so the popup takes no touch input. Focusable, so D-pad focus and key
        // events go to its buttons and not to the row behind it.
        popupWindow?.isTouchable = false
        popupWindow?.isFocusable = true

        val cl_watch_now = popUpView.findViewById<ConstraintLayout>(R.id.cl_watch_now)
        val cl_add_to_fav = popUpView.findViewById<ConstraintLayout>(R.id.cl_add_to_fav)
        val cl_view_details = popUpView.findViewById<ConstraintLayout>(R.id.cl_view_details)

        val shadowTop = popUpView.findViewById<View>(R.id.shadow_top)
        tv_add_to_fav = popUpView.findViewById<TextView>(R.id.tv_add_to_fav)
        tv_view_details = popUpView.findViewById<TextView>(R.id.tv_view_details)
        iv_add_to_fav = popUpView.findViewById<ImageView>(R.id.iv_add_to_fav)
        iv_view_details = popUpView.findViewById<ImageView>(R.id.iv_view_details)
        val iv_poster = popUpView.findViewById<ImageView>(R.id.iv_poster)
        val tv_movie_name = popUpView.findViewById<TextView>(R.id.tv_movie_name)
        val tvMovieNameSecondary =
            popUpView.findViewById<TextView>(R.id.tv_movie_name_secondary)


        // One listener instance serves all three buttons and branches on the view id.
        val onFocusListener = OnFocusChangeAccountListenerPopup()
        cl_watch_now.onFocusChangeListener = onFocusListener
        cl_add_to_fav.onFocusChangeListener = onFocusListener
        cl_view_details.onFocusChangeListener = onFocusListener

        tv_movie_name.text = name

        // Locked items keep the shadow over an empty poster and never request the image.
        if (isStreamBlocked) {
            shadowTop.visibility = View.VISIBLE
            tvMovieNameSecondary.visibility = View.GONE

        } else {
            val posterURL: String = streamIcon ?: ""
            shadowTop.visibility = View.GONE
            try {
                // loading stream icon into image-view using COIL
                val mImageLoader = Coil.imageLoader(iv_poster.context)
                val mImageRequest = ImageRequest.Builder(iv_poster.context)
                    .data(posterURL)
                    .target(iv_poster)
                mImageRequest.placeholder(R.drawable.bg_poster_loading_failed)
                mImageRequest.error(R.drawable.bg_poster_loading_failed)
                mImageRequest.fallback(R.drawable.bg_poster_loading_failed)
                // Unlike the card, which uses Scale.FIT, the popup poster uses Scale.FILL to cover
                // its whole area; the other request settings match the card's.
                mImageRequest.scale(Scale.FILL)
                mImageRequest.size(750)
                mImageRequest.allowHardware(false)
                mImageRequest.crossfade(true)
                mImageRequest.listener(object : ImageRequest.Listener {
                    override fun onStart(request: ImageRequest) {
                        if (!isStreamBlocked) {
                            tvMovieNameSecondary.visibility = View.VISIBLE
                        }
                        super.onStart(request)
                    }

                    override fun onCancel(request: ImageRequest) {
                        if (!isStreamBlocked) {
                            tvMovieNameSecondary.visibility = View.VISIBLE
                        }
                        super.onCancel(request)
                    }

                    override fun onError(request: ImageRequest, result: ErrorResult) {
                        if (!isStreamBlocked) {
                            tvMovieNameSecondary.visibility = View.VISIBLE
                        }
                        super.onError(request, result)
                    }

                    override fun onSuccess(request: ImageRequest, result: SuccessResult) {
                        if (!isStreamBlocked) {
                            tvMovieNameSecondary.visibility = View.GONE
                        }
                        super.onSuccess(request, result)
                    }
                })
                mImageLoader.enqueue(mImageRequest.build())
            } catch (_: Exception) {
            }
        }

        // modify add to fav button based on current streamID
        try {
            // In Firebase mode, favourite state comes from the in-memory AppConst lists: movies
            // are matched on streamId and series on seriesID. For example, an entry with streamId
            // "42" turns a long press on movie "42" into "remove". In local mode the check is
            // handed to a coroutine tagged "long_click".
            val appStoragePreferenceMode = Common.getAppStoragePreferenceMode(context)
            if (appStoragePreferenceMode == AppConst.APP_STORAGE_PREF_MODE_FIREBASE) {
                if (recentMoviesInfoModel.type == "movies" || recentMoviesInfoModel.type == "movie" || recentMoviesInfoModel.type == "vod")
                {
                    var favouriteStatus = ""
                    for (i in AppConst.movieFavouritesList) {
                        if (i.streamId == streamID) {
                            favouriteStatus = "available"
                            break
                        }
                    }
                    if (favouriteStatus == "available") {
                        tv_add_to_fav?.text =
                            context.getString(R.string.remove_fav)
                        addOrRemoveFavorite = "remove"
                    } else {
                        tv_add_to_fav?.text = context.getString(R.string.add_fav)
                        addOrRemoveFavorite = "add"
                    }
                } else {
                    var favouriteStatus = ""
                    for (i in AppConst.seriesFavouritesList) {
                        if (i.seriesID == streamID) {
                            favouriteStatus = "available"
                            break
                        }
                    }
                    if (favouriteStatus == "available") {
                        tv_add_to_fav?.text =
                            context.getString(R.string.remove_fav)
                        addOrRemoveFavorite = "remove"
                    } else {
                        tv_add_to_fav?.text = context.getString(R.string.add_fav)
                        addOrRemoveFavorite = "add"
                    }
                }
            } else if (Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_LOCAL) {
                checkFavoriteStatusFromLocalDB(
                    streamID,
                    recentlyAddedList[position].categoryID,
                    recentlyAddedList[position].type,
                    holder,
                    "long_click"
                )
            }
        } catch (e: Exception) {
        }

        // The choice is made in three steps: the item type picks movie or series,
        // addOrRemoveFavorite picks add or remove, and the storage mode picks Firebase or a
        // local-database coroutine. The popup is dismissed straight after the request starts,
        // before either a Firebase callback or a coroutine can finish.
        cl_add_to_fav.setOnClickListener {
            if (recentMoviesInfoModel.type == "movies" || recentMoviesInfoModel.type == "movie" || recentMoviesInfoModel.type == "vod") {
                if (addOrRemoveFavorite == "remove") {
                    // remove movie from favourites
                    val appStoragePreferenceMode = Common.getAppStoragePreferenceMode(context)
                    if (appStoragePreferenceMode == AppConst.APP_STORAGE_PREF_MODE_FIREBASE) {
                        // type is non-null here because the branch only runs after it matched one
                        // of the three movie strings.
                        deleteFavoriteFromFirebaseRealtimeDatabase(streamID, holder, recentMoviesInfoModel.type!!)
                    } else if (Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_LOCAL) {
                        // unmark favourite
                        lifecycleScope.launch(Dispatchers.Main) {
                            // Launched on Main inside lifecycleScope, so it is cancelled with the
                            // host's lifecycle; the adapter itself is passed so the called code
                            // can reach it.
                            deleteMovieFromLocalDB(holder, this@TopPicksAdapter, position, streamID)
                        }
                    }
                } else {
                    // add movie to favourites
                    val appStoragePreferenceMode = Common.getAppStoragePreferenceMode(context)
                    if (appStoragePreferenceMode == AppConst.APP_STORAGE_PREF_MODE_FIREBASE) {
                        addFavoriteIntoFirebaseRealtimeDatabase(streamID, holder, recentMoviesInfoModel.type!!)

                    } else if (Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_LOCAL) {
                        // mark as favourite
                        lifecycleScope.launch(Dispatchers.Main) {
                            addMovieToLocalDB(
                                holder,
                                this@TopPicksAdapter,
                                position,
                                streamID,
                                name
                            )
                        }
                    }
                }
            } else {
                if (addOrRemoveFavorite == "remove") {
                    // remove series from favourites
                    val appStoragePreferenceMode = Common.getAppStoragePreferenceMode(context)
                    if (appStoragePreferenceMode == AppConst.APP_STORAGE_PREF_MODE_FIREBASE) {
                        // The literal "series" falls into the else branch of the Firebase helpers,
                        // so it writes under the series child path.
                        deleteFavoriteFromFirebaseRealtimeDatabase(streamID, holder, "series")
                    } else if (Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_LOCAL) {
                        // unmark favourite
                        lifecycleScope.launch(Dispatchers.Main) {
                            deleteSeriesFromLocalDB(
                                holder,
                                this@TopPicksAdapter,
                                position,
                                streamID
                            )
                        }
                    }
                } else {
                    // add series to favourites
                    val appStoragePreferenceMode = Common.getAppStoragePreferenceMode(context)
                    if (appStoragePreferenceMode == AppConst.APP_STORAGE_PREF_MODE_FIREBASE) {
                        addFavoriteIntoFirebaseRealtimeDatabase(streamID, holder, "series")


                    } else if (Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_LOCAL) {
                        // mark as favourite
                        lifecycleScope.launch(Dispatchers.Main) {
                            addSeriesToLocalDB(
                                holder,
                                this@TopPicksAdapter,
                                position,
                                streamID,
                                name
                            )
                        }
                    }
                }
            }
            this.popupWindow?.dismiss()
        }

        // For an unlocked item, performClick runs the card's own click listener, which opens the
        // details, and then the popup closes. For a locked item the popup stays open behind the
        // password dialog, and a correct password opens the item stored at the long press.
        cl_view_details.setOnClickListener {
            if (!isStreamBlocked) {
                holder.rlOuter?.performClick()
                this.popupWindow?.dismiss()
            } else {
                showPasswordDialog()
            }
        }
        // A null background leaves the window without a drawable of its own; the popup is centred
        // with no offset and fills the screen.
        popupWindow?.setBackgroundDrawable(null)
        popupWindow?.showAtLocation(popUpView, Gravity.CENTER, 0, 0)
    }

    /**
     * Firebase mode scans the in-memory favourite lists directly and sets the marker at once.
     * Local mode starts a coroutine, so the marker is updated only after the lookup finishes. Any
     * other mode leaves the marker as the previous bind left it.
     */
    private fun checkFavoriteStatus(type: String?, holder: ViewHolder, streamID: String, categoryID: String?) {
        val appStoragePreferenceMode = Common.getAppStoragePreferenceMode(context)
        if (appStoragePreferenceMode == AppConst.APP_STORAGE_PREF_MODE_FIREBASE) {
            try {
                if (type == "movies" || type == "movie" || type == "vod") {
                    var favouriteStatus = ""
                    if (AppConst.movieFavouritesList.isNotEmpty()) {
                        for (i in AppConst.movieFavouritesList) {
                            if (i.streamId == streamID) {
                                favouriteStatus = "available"
                                break
                            }
                        }
                    }

                    if (favouriteStatus == "available") {
                        holder.ivAddToFav?.visibility = View.VISIBLE
                    } else {
                        holder.ivAddToFav?.visibility = View.GONE
                    }
                } else {
                    var favouriteStatus = ""

                    if (AppConst.seriesFavouritesList.isNotEmpty()) {
                        for (i in AppConst.seriesFavouritesList) {
                            if (i.seriesID == streamID) {
                                favouriteStatus = "available"
                                break
                            }
                        }
                    }

                    if (favouriteStatus == "available") {
                        holder.ivAddToFav?.visibility = View.VISIBLE
                    } else {
                        holder.ivAddToFav?.visibility = View.GONE
                    }

                }
            } catch (_: Exception) {
            }
        } else if (Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_LOCAL) {
            checkFavoriteStatusFromLocalDB(streamID, categoryID, type, holder, "")
        }
    }

    /**
     * Runs the lookup in a coroutine on the main dispatcher within lifecycleScope, so it ends if
     * the lifecycle is destroyed. calledFrom is passed through unchanged: "" from bind and
     * "long_click" from the popup.
     */
    private fun checkFavoriteStatusFromLocalDB(
        streamID: String,
        categoryID: String?,
        type: String?,
        holder: ViewHolder,
        calledFrom: String,
    ) {
        lifecycleScope.launch(Dispatchers.Main) {
            checkFavoriteStatusInBackground(
                calledFrom,
                this@TopPicksAdapter,
                holder,
                type,
                streamID,
                categoryID
            )
        }
    }

        /**
         * The adapter is passed as the dialog's callback listener, so the outcome arrives in
         * onSubmitButtonPressed or onCancelButtonPressed.
         */
        private fun showPasswordDialog() {
            Common.showPasswordDialog(context, this,lifecycleScope)
        }

    /**
     * Returns whole days from oldDate to newDate, parsed with the given format;
     * TimeUnit.DAYS.convert truncates toward zero. For example, a difference of 129_600_000 ms
     * (1.5 days) gives 1. If newDate is earlier, the result is negative, and a null or unparseable
     * input gives 0.
     */
    fun df(
        format: SimpleDateFormat,
        oldDate: String?,
        newDate: String?,
    ): Long = try {
        TimeUnit.DAYS.convert(
            format.parse(newDate!!)?.time!! - format.parse(oldDate!!)?.time!!,
            TimeUnit.MILLISECONDS
        )
    } catch (e: Exception) {
        0
    }

    /**
     * Returns the first-install time of the app's own package in milliseconds, or 0 if the package
     * cannot be found. Only NameNotFoundException is caught; any other exception propagates.
     */
    fun cit(context: Context): Long {
        return try {
            val packageManager: PackageManager = context.packageManager
            val packageName: String = context.packageName
            packageManager.getPackageInfoCompat(packageName, 0).firstInstallTime
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            0
        }
    }

    /**
     * For each id, only the first row with that stream id is refreshed. An empty id list refreshes
     * every row. For example, ids ["7", "9"] where "7" sits at index 2 and "9" is absent refresh
     * row 2 only.
     */
    fun notifyStreamIDs(streamIDList: ArrayList<String>) {
        if (streamIDList.isNotEmpty()) {
            for (i in streamIDList.indices) {
                if (recentlyAddedList.isNotEmpty()) {
                    for (j in recentlyAddedList.indices) {
                        if (streamIDList[i] == recentlyAddedList[j].streamID) {
                            notifyItemChanged(j)
                            break
                        }
                    }
                }
            }
        } else {
            if (recentlyAddedList.isNotEmpty()) {
                for (i in recentlyAddedList.indices) {
                    notifyItemChanged(i)
                }
            }
        }
    }

    /**
     * Refreshes only the first row whose stream id equals the argument; a null argument matches
     * the first row whose stream id is null.
     */
    fun notifyItem(streamID: String?){
        if (recentlyAddedList.isNotEmpty()){
            for (i in recentlyAddedList.indices){
                if (recentlyAddedList[i].streamID == streamID){
                    notifyItemChanged(i)
                    break
                }
            }
        }
    }

    /**
     * Clears and then refills the same list object, then rebinds every row. All selection fields
     * keep their old values, so they may refer to positions whose content has changed.
     */
    fun updateDataSet(list: ArrayList<RecentMoviesInfoModel>) {
        this.recentlyAddedList.clear()
        this.recentlyAddedList.addAll(list)
        notifyDataSetChanged()
    }

    fun ux(): Int = 0

    /**
     * Relabels the open popup's favourite button after favourites change elsewhere. It acts only
     * while the popup is showing, and it uses the stream id and type saved at the long press.
     * Firebase mode scans the in-memory lists. Local mode loads the favourites on the IO
     * dispatcher and then updates the label on Main, treating any non-empty result as a favourite
     * and a null or empty result as not.
     */
    fun updateFavoriteStatusInPopUpWindow() {
        try {
            if (popupWindow != null) {
                if (popupWindow?.isShowing == true) {
                    if (selectedStreamType == "movies" || selectedStreamType == "movie" || selectedStreamType == "vod") {
                        val appStoragePreferenceMode =
                            Common.getAppStoragePreferenceMode(context)
                        if (appStoragePreferenceMode == AppConst.APP_STORAGE_PREF_MODE_FIREBASE) {
                            var isFavourite = ""
                            for (i in AppConst.movieFavouritesList) {
                                if (i.streamId == currentlySelectedStreamID) {
                                    isFavourite = "available"
                                    break
                                }
                            }
                            if (isFavourite == "available") {
                                tv_add_to_fav?.text = context.getString(R.string.remove_fav)
                                addOrRemoveFavorite = "remove"
                            } else {
                                tv_add_to_fav?.text = context.getString(R.string.add_fav)
                                addOrRemoveFavorite = "add"
                            }
                        } else if (Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_LOCAL) {
                            lifecycleScope.launch(Dispatchers.Main) {
                                val movieFavList =
                                    withContext(Dispatchers.IO) {
                                        loadMovieFavouritesForPopup(
                                            this@TopPicksAdapter
                                        )
                                    }
                                if ((movieFavList?.size ?: 0) > 0) {
                                    tv_add_to_fav?.text =
                                        context.getString(R.string.remove_fav)
                                    addOrRemoveFavorite = "remove"
                                } else {
                                    tv_add_to_fav?.text = context.getString(R.string.add_fav)
                                    addOrRemoveFavorite = "add"
                                }
                            }
                        }
                    } else {
                        val appStoragePreferenceMode =
                            Common.getAppStoragePreferenceMode(context)
                        if (appStoragePreferenceMode == AppConst.APP_STORAGE_PREF_MODE_FIREBASE) {
                            var isFavourite = ""
                            for (i in AppConst.seriesFavouritesList) {
                                if (i.seriesID == currentlySelectedStreamID) {
                                    isFavourite = "available"
                                    break
                                }
                            }
                            if (isFavourite == "available") {
                                tv_add_to_fav?.text = context.getString(R.string.remove_fav)
                                addOrRemoveFavorite = "remove"
                            } else {
                                tv_add_to_fav?.text = context.getString(R.string.add_fav)
                                addOrRemoveFavorite = "add"
                            }
                        } else if (Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_LOCAL) {
                            lifecycleScope.launch(Dispatchers.Main) {
                                val seriesFavList =
                                    withContext(Dispatchers.IO) {
                                        loadSeriesFavouritesForPopup(
                                            this@TopPicksAdapter
                                        )
                                    }
                                if ((seriesFavList?.size ?: 0) > 0) {
                                    tv_add_to_fav?.text =
                                        context.getString(R.string.remove_fav)
                                    addOrRemoveFavorite = "remove"
                                } else {
                                    tv_add_to_fav?.text = context.getString(R.string.add_fav)
                                    addOrRemoveFavorite = "add"
                                }
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
        }
    }

    // For change view(Watch now, add to fav, view details) properties on focus listener
    inner class OnFocusChangeAccountListenerPopup : View.OnFocusChangeListener {
        /**
         * Buttons that gain focus grow to 1.15 times their size; the favourite and details buttons
         * also turn their icon and text white. On focus loss they return to size 1.0 and take the
         * theme's iconListColor. The watch buttons match empty branches, so only their size
         * changes.
         */
        override fun onFocusChange(view: View, hasFocus: Boolean) {
            if (hasFocus) {
                if (view.id == R.id.cl_watch_now || view.id == R.id.cl_watch_trailer) {
                } else if (view.id == R.id.cl_add_to_fav) {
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
                        ResourcesCompat.getColor(context.resources, R.color.white, null)
                    )
                }
                // Scales are absolute targets, so repeated focus changes never compound; each axis
                // animates over 300 ms.
                performScaleXAnimation(1.15f, view)
                performScaleYAnimation(1.15f, view)
            } else {
                // The single-argument setColorFilter tints with ImageView's default blend mode,
                // while focus gain uses SRC_IN with white; the text takes the same theme colour.
                val tintColor = Common.getColorAccordingToTheme(context, R.attr.iconListColor)
                if (view.id == R.id.cl_watch_now || view.id == R.id.cl_watch_trailer) {
                } else if (view.id == R.id.cl_add_to_fav) {
                    iv_add_to_fav?.setColorFilter(tintColor)
                    tv_add_to_fav?.setTextColor(tintColor)

                } else if (view.id == R.id.cl_view_details) {
                    iv_view_details?.setColorFilter(tintColor)
                    tv_view_details?.setTextColor(tintColor)
                }
                performScaleXAnimation(1.0f, view)
                performScaleYAnimation(1.0f, view)
            }
        }

        /**
         * Animates scaleX to an absolute target over 300 ms; together with its scaleY partner it
         * grows or shrinks the button evenly.
         */
        private fun performScaleXAnimation(scale: Float, view: View) {
            val scaleXAnimator =
                ObjectAnimator.ofFloat(view, "scaleX", scale)
            scaleXAnimator.duration = 300 // Animation duration in milliseconds
            scaleXAnimator.start()
        }

        private fun performScaleYAnimation(scale: Float, view: View) {
            val scaleYAnimator =
                ObjectAnimator.ofFloat(view, "scaleY", scale)
            scaleYAnimator.duration = 300 // Animation duration in milliseconds
            scaleYAnimator.start()
        }
    } // end of OnFocusChangeAccountListenerPopup

}
