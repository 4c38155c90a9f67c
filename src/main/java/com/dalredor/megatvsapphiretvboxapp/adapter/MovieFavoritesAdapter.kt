/*
 * Shows a list of favourite movies as poster cards in one row of a TV dashboard, with the card's
 * title, rating and poster image loaded through Glide. Clicking a card opens MoviesInfoActivity
 * with the movie's fields as extras, and a long click opens a full-screen action popup whose
 * favourite entry deletes the movie from the database on an IO thread and then from moviesList on
 * the main thread. Card focus changes run through two main-thread handlers shared by every card,
 * so each new focus change cancels the delayed work of the one before it. The popup's views live
 * in adapter fields that the popup focus listener reads, so the listener always styles the most
 * recently opened popup.
 */
package com.dalredor.megatvsapphiretvboxapp.adapter

import androidx.core.content.res.ResourcesCompat

import androidx.palette.graphics.Palette

import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.activity.DashboardTVActivity
import com.dalredor.megatvsapphiretvboxapp.activity.MoviesInfoActivity
import com.dalredor.megatvsapphiretvboxapp.database.LiveStreamDBHandler
import com.dalredor.megatvsapphiretvboxapp.model.FavouriteDBModel
import com.dalredor.megatvsapphiretvboxapp.model.LiveStreamsDBModel
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common

import com.bumptech.glide.request.RequestOptions

import com.bumptech.glide.request.target.Target

import com.bumptech.glide.load.DataSource

import com.bumptech.glide.load.engine.GlideException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * moviesList is used in place, so items added or removed here change the caller's list too.
 * posterBGColorPalleteView is the view whose background is animated to a poster's colour, rowIndex
 * is reported to the dashboard when a card gains focus, and lifecycleScope runs the favourite
 * deletion.
 */
class MovieFavoritesAdapter(
    val context: Context,
    val moviesList: ArrayList<LiveStreamsDBModel>?,
    private val posterBGColorPalleteView: View,
    private val rowIndex: Int,
    private val liveStreamDBHandler: LiveStreamDBHandler?,
    private val lifecycleScope: LifecycleCoroutineScope
) :
    RecyclerView.Adapter<MovieFavoritesAdapter.ViewHolder>() {


    /**
     * Runs the delayed palette step (title selection and background colour) for whichever card has
     * focus; cleared on every focus change.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Runs the delayed lift animation and palette request for a focused card; cleared on every
     * focus change, so a card focused for under 170 ms never animates.
     */
    private val handlerGetBitmap = Handler(Looper.getMainLooper())
    /**
     * Set each time showAddToFavPopup runs and read by the favourite click handler to dismiss it.
     */
    private var popupWindow: PopupWindow? = null
    /**
     * These icon and label fields are filled from the newest popup and read by
     * OnFocusChangeAccountListenerPopup to recolour the focused entry.
     */
    private var iv_watch_now: ImageView? = null
    private var tv_watch_now: TextView? = null
    private var iv_watch_trailer: ImageView? = null
    private var tv_watch_trailer: TextView? = null
    private var iv_add_to_fav: ImageView? = null
    private var tv_add_to_fav: TextView? = null
    private var iv_view_details: ImageView? = null
    private var tv_view_details: TextView? = null


    /**
     * Builds and shows the action popup for the item at position; that position is the one
     * captured when the card was last bound, and the favourite handler uses it to find the movie
     * to delete.
     */
    private fun showAddToFavPopup(
        streamID: Int,
        categoryID: String?,
        position: Int,
        streamIcon: String?,
        name: String?
    ) {
        val inflater = LayoutInflater.from(context)
        val popupView = inflater.inflate(R.layout.show_add_to_fav_popup, null)

        // A new PopupWindow replaces the field each call, so only the latest popup can be
        // dismissed through it.
        popupWindow = PopupWindow(context)
        popupWindow?.contentView = popupView
        popupWindow?.animationStyle = R.style.Animation
        // Popup fills the whole screen
        val screenWidth = ViewGroup.LayoutParams.MATCH_PARENT
        val screenHeight = ViewGroup.LayoutParams.MATCH_PARENT
        popupWindow?.width = screenWidth
        popupWindow?.height = screenHeight

        // Touch events are not sent to the popup's content, while focus lets D-pad keys move
        // between the four entries and trigger their click listeners.
        popupWindow?.isTouchable = false
        popupWindow?.isFocusable = true


        // Find views within the inflated layout
        val clWatchNow = popupView.findViewById<ConstraintLayout>(R.id.cl_watch_now)
        val clWatchTrailer = popupView.findViewById<ConstraintLayout>(R.id.cl_watch_trailer)
        val clAddToFav = popupView.findViewById<ConstraintLayout>(R.id.cl_add_to_fav)
        val clViewDetails = popupView.findViewById<ConstraintLayout>(R.id.cl_view_details)


        tv_watch_now = popupView.findViewById(R.id.tv_watch_now)
        tv_watch_trailer = popupView.findViewById(R.id.tv_watch_trailer)

        tv_add_to_fav = popupView.findViewById(R.id.tv_add_to_fav)
        tv_view_details = popupView.findViewById(R.id.tv_view_details)

        iv_watch_now = popupView.findViewById(R.id.iv_watch_now)
        iv_watch_trailer = popupView.findViewById(R.id.iv_watch_trailer)
        iv_add_to_fav = popupView.findViewById(R.id.iv_add_to_fav)
        iv_view_details = popupView.findViewById(R.id.iv_view_details)


        val iv_poster = popupView.findViewById<ImageView>(R.id.iv_poster)


        val tv_movie_name = popupView.findViewById<TextView>(R.id.tv_movie_name)
        val tv_movie_name_secondary = popupView.findViewById<TextView>(R.id.tv_movie_name_secondary)
        // One listener instance serves all four entries; it tells them apart by view id.
        val onFocusChangeAccountListener = OnFocusChangeAccountListenerPopup()


        clWatchNow.onFocusChangeListener = onFocusChangeAccountListener
        clWatchTrailer.onFocusChangeListener = onFocusChangeAccountListener
        clAddToFav.onFocusChangeListener = onFocusChangeAccountListener
        clViewDetails.onFocusChangeListener = onFocusChangeAccountListener



        tv_movie_name.text = name


        // The poster uses the same centre-crop and error drawable as the row cards; any exception
        // while starting the load is swallowed.
        try {
            Glide.with(context).asBitmap()
                .load(streamIcon)
                .error(R.drawable.bg_poster_loading_failed)
                .apply(RequestOptions().centerCrop())
                .listener(object : com.bumptech.glide.request.RequestListener<Bitmap> {
                    // Showing the secondary title gives a text fallback on a failed poster;
                    // returning false lets Glide still put the error drawable into the view.
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Bitmap>,
                        isFirstResource: Boolean
                    ): Boolean {
                        tv_movie_name_secondary.visibility = View.VISIBLE
                        return false
                    }

                    // Returning false leaves Glide to set the bitmap into iv_poster as usual.
                    override fun onResourceReady(
                        resource: Bitmap,
                        model: Any,
                        target: Target<Bitmap>?,
                        dataSource: DataSource,
                        isFirstResource: Boolean
                    ): Boolean {
                        return false
                    }

                })
                .into(iv_poster)
        } catch (e: Exception) {
        }

        // Removes the movie from the stored favourites and from this row. The removal from the
        // row runs on the main dispatcher after the IO block finishes.
        clAddToFav.setOnClickListener {

            // The click returns at once: the database delete runs on IO, and the list change and
            // adapter notifications run on Main only after it completes.
            lifecycleScope.launch(Dispatchers.Main) {
                withContext(Dispatchers.IO) {
                    var favouritesDBModel: FavouriteDBModel = FavouriteDBModel()
                    favouritesDBModel.categoryID = moviesList?.get(position)?.categoryId
                    favouritesDBModel.name = moviesList?.get(position)?.name
                    favouritesDBModel.num = moviesList?.get(position)?.num
                    favouritesDBModel.userID = Common.getUserID(context)
                    liveStreamDBHandler?.deleteFavourite(moviesList?.get(position)?.streamId, Common.getUserID(context))
                }

                try {
                    moviesList?.removeAt(position)
                    // An emptied row is handed to the dashboard to reset focus instead of
                    // notifying a single removal. Otherwise the items after the removed one are
                    // rebound, so their listeners capture their new positions.
                    if (moviesList.isNullOrEmpty()) {
                        (context as DashboardTVActivity).resetFocusOnFavoritesRowRemovalMovies()
                    } else {
                        notifyItemRemoved(position)
                        notifyItemRangeChanged(position, itemCount)
                    }
                } catch (ex: Exception) {
                }

            }
            // Dismissal happens right after the coroutine is launched, so the popup closes before
            // the delete and list update have run.
            popupWindow?.dismiss()
        }

        popupWindow?.setBackgroundDrawable(null)

        // Shown centred with no x or y offset.
        popupWindow?.showAtLocation(popupView, Gravity.CENTER, 0, 0)
    }


    /**
     * Adds only when moviesList is non-null and already holds at least one item; with an empty
     * list nothing is added and no refresh runs. favoriteMovie must not be null, since !! throws
     * on it.
     */
    fun addNewFavorite(favoriteMovie: LiveStreamsDBModel?) {
        if (moviesList != null) {
            if (!moviesList.isNullOrEmpty()) {
                moviesList.add(favoriteMovie!!)
                notifyDataSetChanged()
            }
        }
    }


    /**
     * moviesList must be non-null here; the !! throws if it is null.
     */
    override fun getItemCount(): Int {
        return moviesList!!.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v =
            LayoutInflater.from(parent.context).inflate(R.layout.poster_sub, parent, false)
        return ViewHolder(v)
    }

    /**
     * Each listener set below captures this position, so after a removal the later items must be
     * rebound before their listeners point at the right entries.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val streamIcon = moviesList?.get(position)?.streamIcon
        // streamId must be non-null, since !! throws otherwise; the parsed value goes only to the
        // popup.
        val streamID = Common.parseIntZero(moviesList?.get(position)?.streamId!!)

        holder.tvMovieName.text = moviesList?.get(position)?.name
        holder.tvMovieNameSecondary?.text = moviesList?.get(position)?.name
        holder.ivFavorite?.visibility = View.VISIBLE

        // Rating display rules: null or empty hides it; "0" hides it; a single character gains
        // ".0", so "7" shows as "7.0"; any longer text such as "7.5" is shown as is. INVISIBLE
        // keeps the rating's space in the layout.
        try {
            if (moviesList?.get(position)?.ratingFromTen != null && moviesList?.get(position)?.ratingFromTen?.equals(
                    ""
                ) == false
            ) {
                if (moviesList[position].ratingFromTen == "0") {
                    holder.tvRating.visibility = View.INVISIBLE
                } else {
                    if (moviesList[position].ratingFromTen?.length == 1) {
                        holder.tvRating.text =
                            moviesList[position]?.ratingFromTen.toString() + ".0"
                    } else {
                        holder.tvRating.text = moviesList[position].ratingFromTen
                    }
                    holder.tvRating.visibility = View.VISIBLE
                }
            } else {
                holder.tvRating.visibility = View.INVISIBLE
            }
        } catch (ex: Exception) {
        }

        // Loads the poster as a bitmap so that the focus listener can later take a palette from
        // the drawn image.
        try {
            Glide.with(context).asBitmap()
                .load(streamIcon)
                .error(R.drawable.bg_poster_loading_failed)
                .apply(RequestOptions().centerCrop())
                .listener(object : com.bumptech.glide.request.RequestListener<Bitmap> {
                    // A failed load shows the secondary title over the error drawable; a card that
                    // is rebound does not hide this view again.
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Bitmap>,
                        isFirstResource: Boolean
                    ): Boolean {
                        holder.tvMovieNameSecondary?.visibility = View.VISIBLE
                        return false
                    }

                    override fun onResourceReady(
                        resource: Bitmap,
                        model: Any,
                        target: Target<Bitmap>?,
                        dataSource: DataSource,
                        isFirstResource: Boolean
                    ): Boolean {
                        return false
                    }

                })
                .into(holder.iv_playlist_icon)
        } catch (ex: Exception) {
        }


        // Long click opens the popup for this card's bound position.
        holder.rlOuter.setOnLongClickListener {
            println(position)
            showAddToFavPopup(
                streamID,
                moviesList?.get(position)?.categoryId,
                position, moviesList?.get(position)?.streamIcon, moviesList?.get(position)?.name
            )
            // Returning true consumes the long click, so the plain click listener does not also
            // fire.
            true
        }


        // Opens the details screen; indexPosition is the adapter position captured at bind time.
        holder.rlOuter.setOnClickListener {

            context.startActivity(
                Intent(it.context, MoviesInfoActivity::class.java)
                    .putExtra("cover", moviesList?.get(position)?.streamIcon)
                    .putExtra("title", moviesList?.get(position)?.name)
                    .putExtra("streamID", moviesList?.get(position)?.streamId)
                    .putExtra("streamType", moviesList?.get(position)?.streamType)
                    .putExtra(
                        "containerExtension",
                        moviesList?.get(position)?.contaiinerExtension
                    )
                    .putExtra("categoryID", moviesList?.get(position)?.categoryId)
                    .putExtra("num", moviesList?.get(position)?.num)
                    .putExtra("url", moviesList?.get(position)?.url)
                    .putExtra("indexPosition", position)
                    .putExtra("movieRating", moviesList?.get(position)?.ratingFromTen)
            )

        }

        // A fresh listener per bind carries this card's views, its row index and its position.
        holder.rlOuter.onFocusChangeListener =
            OnFocusChangeAccountListener(holder, rowIndex, position)


    }

    /**
     * Holds the card views that bind and the focus listener read.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var iv_playlist_icon: ImageView = itemView.findViewById(R.id.iv_playlist_icon)
        var rlOuter: ConstraintLayout = itemView.findViewById(R.id.rl_outer)
        var cardView: CardView = itemView.findViewById(R.id.cardView)
        var tvMovieName: TextView = itemView.findViewById(R.id.tv_movie_name)
        var tvRating: TextView = itemView.findViewById(R.id.tv_rating)
        /**
         * Declared nullable, so bind reaches these two views with safe calls only.
         */
        var tvMovieNameSecondary: TextView? = itemView.findViewById(R.id.tv_movie_name_secondary)
        var ivFavorite: ImageView? = itemView.findViewById(R.id.iv_add_to_fav)


    }

    /**
     * Handles focus for one card: on focus it records the position, reports the row, lifts the
     * card and then tints the row background; on losing focus it moves the card back.
     */
    inner class OnFocusChangeAccountListener(
        viewHolder: ViewHolder,
        private val index: Int,
        private val positionItems: Int
    ) :
        View.OnFocusChangeListener {
        private val view: View = viewHolder.rlOuter
        private val tvMovieName = viewHolder.tvMovieName
        private val cardView = viewHolder.cardView
        private val iv_playlist_icon = viewHolder.iv_playlist_icon

        /**
         * Animates translationY to offsetY over 200 ms; despite the name it moves the card
         * vertically rather than scaling it.
         */
        private fun performScaleYAnimation(offsetY: Float) {
            val animator = ObjectAnimator.ofFloat(view, "translationY", offsetY)
            animator.duration = 200
            animator.start()

        }

        /**
         * Clearing both shared handlers first means any card's pending lift or colour change is
         * cancelled whenever focus moves, so only the newest focused card finishes its animation.
         */
        @SuppressLint("ResourceType")
        override fun onFocusChange(v: View, hasFocus: Boolean) {
            try {
                handler.removeCallbacksAndMessages(null)
            } catch (ex: Exception) {
            }
            try {
                handlerGetBitmap.removeCallbacksAndMessages(null)
            } catch (ex: Exception) {
            }
            // AppConst.CURRENT_ITEM_INDEX is a global that keeps the focused card's position; the
            // row index goes to the dashboard only when context is a DashboardTVActivity.
            if (hasFocus) {
                AppConst.CURRENT_ITEM_INDEX = positionItems
                if (context is DashboardTVActivity) {
                    (context as DashboardTVActivity).onReceiveRowIndex(index)
                }

                // After 170 ms the card moves to the dimension's offset; the palette work then
                // starts in the same block.
                handlerGetBitmap.postDelayed({
                    performScaleYAnimation(
                        context.resources.getDimensionPixelSize(
                            R.dimen.poster_focused_translation_y_alt
                        ).toFloat()
                    )

                    // The drawing cache supplies the bitmap currently shown in the poster view,
                    // including the error drawable after a failed load.
                    iv_playlist_icon.isDrawingCacheEnabled = true
                    val bitmap = iv_playlist_icon.drawingCache
                    try {
                        // Palette generation runs asynchronously and calls back with the result;
                        // the colour change is then delayed a further 1000 ms on the shared
                        // handler.
                        Palette.from(bitmap).generate { palette ->
                            handler.postDelayed({
                                // Marks the title as selected once the colour step runs, 1170 ms
                                // or more after focus.
                                try {
                                    tvMovieName.isSelected = true
                                } catch (ex: Exception) {
                                }
                                try {
                                    // Animate the row background towards the poster's palette color
                                    if (index != -2) {
                                        // The animation starts from the view's current colour, or
                                        // 0 when its background is not a ColorDrawable, and ends
                                        // at the dominant colour, which falls back to 1 when the
                                        // palette has none. Rows created with rowIndex -2 skip
                                        // this step.
                                        val bgAnim =
                                            ObjectAnimator.ofObject(
                                                posterBGColorPalleteView,
                                                "backgroundColor",
                                                ArgbEvaluator(),
                                                (posterBGColorPalleteView.background as? ColorDrawable)?.color
                                                    ?: 0,
                                                palette?.getDominantColor(1)
                                            )
                                        bgAnim.duration = 1000
                                        bgAnim.start()
                                    }
                                } catch (ex: Exception) {
                                }
                            }, 1000)

                        }
                    } catch (ex: Exception) {
                    }

                }, 170)


            } else {
                // Losing focus moves the item back to a translationY of 0.
                performScaleYAnimation(0f)
            }
        }
    }


    /**
     * Styles the popup's four entries: the focused one turns white and grows, while the one losing
     * focus returns to the popup text colour and normal size.
     */
    inner class OnFocusChangeAccountListenerPopup :
        View.OnFocusChangeListener {

        /**
         * Colours are applied through the adapter fields, so this works only on views from the
         * latest showAddToFavPopup call; an id outside the four entries is still scaled but not
         * recoloured.
         */
        override fun onFocusChange(v: View, hasFocus: Boolean) {
            if (hasFocus) {
                if (v.id == R.id.cl_watch_now) {
                    iv_watch_now?.setColorFilter(
                        ResourcesCompat.getColor(
                            context.resources,
                            R.color.white,
                            null
                        ), PorterDuff.Mode.SRC_IN
                    )
                    tv_watch_now?.setTextColor(context.resources.getColor(R.color.white))

                } else if (v.id == R.id.cl_watch_trailer) {

                    iv_watch_trailer?.setColorFilter(
                        ResourcesCompat.getColor(
                            context.resources,
                            R.color.white,
                            null
                        ), PorterDuff.Mode.SRC_IN
                    )
                    tv_watch_trailer?.setTextColor(context.resources.getColor(R.color.white))

                } else if (v.id == R.id.cl_add_to_fav) {

                    iv_add_to_fav?.setColorFilter(
                        ResourcesCompat.getColor(
                            context.resources,
                            R.color.white,
                            null
                        ), PorterDuff.Mode.SRC_IN
                    )
                    tv_add_to_fav?.setTextColor(context.resources.getColor(R.color.white))

                } else if (v.id == R.id.cl_view_details) {

                    iv_view_details?.setColorFilter(
                        ResourcesCompat.getColor(
                            context.resources,
                            R.color.white,
                            null
                        ), PorterDuff.Mode.SRC_IN
                    )
                    tv_view_details?.setTextColor(context.resources.getColor(R.color.white))
                }

                // Scales the focused entry to 115% on both axes over 300 ms.
                performScaleXAnimation(1.15f, v)
                performScaleYAnimation(1.15f, v)
            } else {

                // Losing focus restores the same entry's icon tint and text colour to the popup's
                // default colour.
                if (v.id == R.id.cl_watch_now) {

                    iv_watch_now?.setColorFilter(
                        ResourcesCompat.getColor(
                            context.resources,
                            R.color.text_color_add_to_fav_popup,
                            null
                        ), PorterDuff.Mode.SRC_IN
                    )
                    tv_watch_now?.setTextColor(
                        context.resources.getColor(
                            R.color.text_color_add_to_fav_popup
                        )
                    )

                } else if (v.id == R.id.cl_watch_trailer) {
                    iv_watch_trailer?.setColorFilter(
                        ResourcesCompat.getColor(
                            context.resources,
                            R.color.text_color_add_to_fav_popup,
                            null
                        ), PorterDuff.Mode.SRC_IN
                    )
                    tv_watch_trailer?.setTextColor(
                        context.resources.getColor(
                            R.color.text_color_add_to_fav_popup
                        )
                    )

                } else if (v.id == R.id.cl_add_to_fav) {

                    iv_add_to_fav?.setColorFilter(
                        ResourcesCompat.getColor(
                            context.resources,
                            R.color.text_color_add_to_fav_popup,
                            null
                        ), PorterDuff.Mode.SRC_IN
                    )
                    tv_add_to_fav?.setTextColor(
                        context.resources.getColor(
                            R.color.text_color_add_to_fav_popup
                        )
                    )

                } else if (v.id == R.id.cl_view_details) {

                    iv_view_details?.setColorFilter(
                        ResourcesCompat.getColor(
                            context.resources,
                            R.color.text_color_add_to_fav_popup,
                            null
                        ), PorterDuff.Mode.SRC_IN
                    )
                    tv_view_details?.setTextColor(
                        context.resources.getColor(
                            R.color.text_color_add_to_fav_popup
                        )
                    )
                }
                // Returns the entry to its normal size, undoing the 1.15 scale.
                performScaleXAnimation(1.0f, v)
                performScaleYAnimation(1.0f, v)
            }


        }


        /**
         * Animates scaleX to the given value over 300 ms, starting from the view's current scale.
         */
        private fun performScaleXAnimation(offsetX: Float, view: View) {
            val animator = ObjectAnimator.ofFloat(view, "scaleX", offsetX)
            animator.duration = 300
            animator.start()

        }

        /**
         * Animates scaleY to the given value over 300 ms; paired with the X animation so the entry
         * scales evenly.
         */
        private fun performScaleYAnimation(offsetY: Float, view: View) {
            val animator = ObjectAnimator.ofFloat(view, "scaleY", offsetY)
            animator.duration = 300
            animator.start()
        }

    }
}
