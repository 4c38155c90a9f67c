/*
 * Binds a horizontal slider of recent movie or series entries, showing each one's backdrop poster,
 * name, description, rating and, for adult categories, a lock overlay. Focusing a row scales it
 * up, reports its position to DashboardTVActivity and, when AppConst.useColorPickerEffect is on,
 * fades the shared posterBGColorPalleteView toward the poster's dominant color. Clicking opens
 * MoviesInfoActivity or SeriesInfoActivity depending on the entry's type. Adult entries first go
 * through Common.showPasswordDialog with this adapter as the callback, so the clicked item is
 * stored in the selected fields and read back in onSubmitButtonPressed.
 */
package com.dalredor.megatvsapphiretvboxapp.adapter

import android.annotation.SuppressLint
import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.activity.DashboardTVActivity
import com.dalredor.megatvsapphiretvboxapp.activity.MoviesInfoActivity
import com.dalredor.megatvsapphiretvboxapp.activity.SeriesInfoActivity
import com.dalredor.megatvsapphiretvboxapp.callback.CustomKeyboardCallbackListener
import com.dalredor.megatvsapphiretvboxapp.model.LiveStreamsDBModel
import com.dalredor.megatvsapphiretvboxapp.model.RecentMoviesInfoModel
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common

import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import java.util.ArrayList

class MoviesSliderAdapter(val context: Context, val sliderImages: ArrayList<RecentMoviesInfoModel>, val posterBGColorPalleteView: View,val type: String, private val lifecycleScope: LifecycleCoroutineScope
) : RecyclerView.Adapter<MoviesSliderAdapter.ViewHolder>(),
    CustomKeyboardCallbackListener {
    /**
     * Written by a row's click listener and read later by onSubmitButtonPressed, which has no
     * arguments of its own. The last click wins, and a cancelled dialog leaves the old values
     * until the next click overwrites them.
     */
    private var selectedStreamID: String = ""
    private var selectedStreamType: String = ""
    private var selectedPosition: Int = 0

    /**
     * Holds the delayed bitmap capture. It lives on the adapter rather than on each row, so a
     * focus change on any row can cancel work queued by another row.
     */
    private val handlerGetBitmap = Handler(Looper.getMainLooper())
    /**
     * Holds the delayed background-color animation, separate from handlerGetBitmap so each stage
     * can be cleared on its own.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Views are looked up once per inflated row and reused as RecyclerView recycles holders.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var iv_playlist_icon: ImageView = itemView.findViewById(R.id.iv_playlist_icon)
        var rlOuter: ConstraintLayout = itemView.findViewById(R.id.rl_outer_top_slider)
        var cardView: CardView = itemView.findViewById(R.id.cardView)
        var tvMovieName: TextView = itemView.findViewById(R.id.tv_movie_name)
        var tvMovieDesc: TextView = itemView.findViewById(R.id.tv_movie_desc)
        var tvRating: TextView = itemView.findViewById(R.id.tv_rating)
        // shadowTop and lockIcon are nullable, and the ?. calls in checkAdultStatus do nothing if
        // the layout lacks these views.
        var shadowTop: View? = itemView.findViewById(R.id.shadow_top)
        var lockIcon: ImageView? = itemView.findViewById(R.id.iv_lock_icon)
    }

    /**
     * index is forwarded to zoomInCategoriesTitle and positionItems to
     * onReceiveFocusedItemIndexFromSliderAdapter; the adapter always passes 0 and the bound
     * position.
     */
    inner class OnFocusChangeAccountListener(viewHolder: ViewHolder, private val index: Int,
                                             private val positionItems: Int
    ) : View.OnFocusChangeListener {
        private var view: View = viewHolder.rlOuter
        private var tvMovieName: TextView = viewHolder.tvMovieName
        private var cardView: CardView = viewHolder.cardView
        private var iv_playlist_icon: ImageView = viewHolder.iv_playlist_icon


        private fun performAlphaAnimation(hasFocus: Boolean) {
            if (hasFocus) {
                val alpha = if (hasFocus) 0.6f else 0.5f // Adjust alpha for focus effect
                val animator = ObjectAnimator.ofFloat(view, "alpha", alpha)
                animator.duration = 200
                animator.start()
            }
        }

        /**
         * With a single value, ObjectAnimator starts from the view's current scaleX, so a focus
         * change mid-animation continues smoothly from wherever the scale is.
         */
        private fun performScaleXAnimation(scale: Float) {
            val animator = ObjectAnimator.ofFloat(view, "scaleX", scale)
            animator.duration = 300 // duration in milliseconds
            animator.start()
        }

        private fun performScaleYAnimation(scale: Float) {
            val animator = ObjectAnimator.ofFloat(view, "scaleY", scale)
            animator.duration = 300 // duration in milliseconds
            animator.start()
        }

        private fun performScaleXAnimationShadow(scale: Float) {
        }

        private fun performScaleYAnimationShadow(scale: Float) {
        }

        /**
         * Each focus event, gained or lost, first clears both handlers. Only the most recently
         * focused row's color animation can then run, and moving focus away before the delays
         * expire stops the background from changing.
         */
        override fun onFocusChange(v: View, hasFocus: Boolean) {
            try {
                handler.removeCallbacksAndMessages(null)
            } catch (_: Exception) {}

            try {
                handlerGetBitmap.removeCallbacksAndMessages(null)
            } catch (_: Exception) {}

            if (hasFocus) {
                // Any host that is not DashboardTVActivity still gets the scaling and color
                // effects, but receives no focus callbacks.
                if (context is DashboardTVActivity) {
                    (context as DashboardTVActivity).onReceiveFocusedItemIndexFromSliderAdapter(positionItems,type)
                }
                // Scaling to 1.05 enlarges the row by 5% around its pivot; losing focus below
                // returns it to 1.00.
                performScaleXAnimation(1.05f)
                performScaleYAnimation(1.05f)

                if (context is DashboardTVActivity) {
                    (context as DashboardTVActivity).zoomInCategoriesTitle(index)
                }

                if (AppConst.useColorPickerEffect) {
                    // After 300 ms the poster's drawing cache is taken as a bitmap. Palette then
                    // analyses it asynchronously, and 200 ms after that the background is
                    // animated, so the color starts changing at least 500 ms after focus.
                    handlerGetBitmap.postDelayed({
                        iv_playlist_icon.isDrawingCacheEnabled = true
                        val bitmap = iv_playlist_icon.drawingCache

                        try {
                            // Any failure here, for example a missing drawing cache while the
                            // image is still loading, is swallowed and the background just keeps
                            // its current color.
                            val builder = androidx.palette.graphics.Palette.from(bitmap)
                            builder.generate { palette ->
                                // Access extracted colors from the palette
                                handler.postDelayed(
                                    {

                                        try {
                                            // A background that is not a ColorDrawable yields
                                            // null, and the animation then starts from 0, fully
                                            // transparent black.
                                            val backgroundCLR =
                                                (posterBGColorPalleteView.background as? ColorDrawable)?.color

                                            // ArgbEvaluator interpolates each of the alpha, red,
                                            // green and blue channels separately over the 1000 ms
                                            // duration. getDominantColor(1) returns 1 as a
                                            // fallback when Palette finds no dominant swatch.
                                            val colorAnimator = ObjectAnimator.ofObject(
                                                posterBGColorPalleteView,
                                                "backgroundColor",
                                                ArgbEvaluator(),
                                                backgroundCLR ?: 0,
                                                palette!!.getDominantColor(1)
                                            )

                                            // Set animation duration (adjust as needed)
                                            colorAnimator.duration = 1000

                                            // Start the animation
                                            colorAnimator.start()
                                        } catch (_: Exception) {

                                        }

                                    }, 200
                                )
                            }
                        } catch (_: Exception) {
                        }
                    }, 300)
                }
            } else {
                // On focus loss only the scale is reset; the background keeps the last animated
                // color until another row gains focus.
                performScaleXAnimation(1.00f)
                performScaleYAnimation(1.00f)
            }
        }
    }

    /**
     * Decides whether an entry needs the password gate and sets the overlay to match. Both
     * branches assign visibility because a recycled holder may still show the lock from a previous
     * adult item.
     */
    private fun checkAdultStatus(

        catID: String,
        streamID: String,
        holder: ViewHolder
    ): Boolean {
        var isAdultCategory = false

        // For a "custom" ID the repository lookup may yield null, either from the lookup itself or
        // because Common.repo is null. toString() then passes the text "null" to isAdultContent.
        if (catID.contains("custom")){
            // custom category IDs are mapped back to the original category ID
            val originalCategoryIDLocalDB =
                Common.repo?.getOriginalCatIDFromCustomID(catID,type, streamID)

            isAdultCategory = Common.isAdultContent(originalCategoryIDLocalDB.toString())
        }else{
            isAdultCategory = Common.isAdultContent(catID)
        }

        if (isAdultCategory) {
            holder.shadowTop?.visibility = View.VISIBLE
            holder.lockIcon?.visibility = View.VISIBLE
        } else {
            holder.shadowTop?.visibility = View.GONE
            holder.lockIcon?.visibility = View.GONE
        }

        return isAdultCategory
    }

    /**
     * Loads posterURL as a bitmap, circle-cropped, into the poster ImageView, and shows
     * bg_poster_loading_failed while loading. This bitmap is also what the focus listener later
     * reads for the Palette color.
     */
    private fun setPoster(posterURL: String, holder: ViewHolder) {
        try {
            Glide.with(context)
                .asBitmap()
                .load(
                    posterURL
                )
                .placeholder(R.drawable.bg_poster_loading_failed)
                .apply(
                    RequestOptions()
                        .circleCrop()
                )
                .listener(object : RequestListener<Bitmap?> {
                    // Returning false lets Glide continue with its default handling of the target.
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Bitmap?>,
                        isFirstResource: Boolean
                    ): Boolean {

                        return false
                    }

                    // Returning false lets Glide set the bitmap on the ImageView itself.
                    override fun onResourceReady(
                        resource: Bitmap,
                        model: Any,
                        target: Target<Bitmap?>,
                        dataSource: DataSource,
                        isFirstResource: Boolean
                    ): Boolean {

                        return false
                    }
                })
                .into(holder.iv_playlist_icon)
        } catch (_: Exception) {
        }
    }

    /**
     * Null, empty or "0" ratings hide the badge. "7" becomes "7.0", while "7.5" or "10" are shown
     * unchanged because only length-1 strings are padded.
     */
    private fun setRating(rating: String?, holder: ViewHolder) {
        try {
            if (rating.isNullOrEmpty()) {
                holder.tvRating.visibility = View.GONE
            } else {
                if (rating == "0") {
                    holder.tvRating.visibility = View.GONE
                } else {
                    // single-digit ratings always get one decimal place
                    if (rating.length == 1) {
                        holder.tvRating.text = "$rating.0"
                    } else {
                        holder.tvRating.text = rating
                    }

                    holder.tvRating.visibility = View.VISIBLE

                }
            }
        } catch (_: Exception) {
        }
    }

    /**
     * Any type other than "movies", "vod" or "movie", including null or empty, falls through to
     * the series screen. The routing depends only on the type argument, and every value sent comes
     * from sliderImages[position].
     */
    private fun proceedToInfoActivity(position: Int, streamID: String, type: String?) {
        when (type) {
            "movies", "vod", "movie" -> {
                // Records in shared AppConst fields that the screen was opened from the slider,
                // along with the entry's category ID, or "" when it has none.
                AppConst.moviesFragmentResumedFrom = "slider"
                AppConst.moviesCategoryIDToNotify = sliderImages[position].categoryID?:""
                // The movie entry is repacked as a LiveStreamsDBModel, and a one-item list
                // replaces Common.vodList before the activity starts. Any list previously held
                // there is dropped.
                val itemInfo = LiveStreamsDBModel()
                itemInfo.name = sliderImages[position].name
                itemInfo.streamIcon = sliderImages[position].cover
                itemInfo.streamId = sliderImages[position].streamID
                itemInfo.streamType = sliderImages[position].type
                itemInfo.contaiinerExtension = sliderImages[position].containerExtension
                itemInfo.categoryId = sliderImages[position].categoryID
                itemInfo.num = sliderImages[position].num.toString()
                itemInfo.url = sliderImages[position].url
                itemInfo.links = sliderImages[position].url
                itemInfo.ratingFromTen = sliderImages[position].rating

                val vodArrayList = arrayListOf<LiveStreamsDBModel>()
                vodArrayList.add(itemInfo)

                Common.vodList = vodArrayList
                val intent = Intent(context, MoviesInfoActivity::class.java)
                intent.putExtra("calledFrom", "moviesSlider")
                intent.putExtra("cover", sliderImages[position].cover)
                intent.putExtra("title", sliderImages[position].name)
                intent.putExtra("streamID", sliderImages[position].streamID)
                intent.putExtra("streamType", sliderImages[position].type)
                intent.putExtra(
                    "containerExtension",
                    sliderImages[position].containerExtension
                )
                intent.putExtra("categoryID", sliderImages[position].categoryID)
                intent.putExtra("num", sliderImages[position].num.toString())
                intent.putExtra("url", sliderImages[position].url)
                intent.putExtra("movieRating", sliderImages[position].rating)
                intent.putExtra("tmdbID", sliderImages[position].tmdbID)
                intent.putExtra("isAdult", sliderImages[position].isAdult)
                intent.putExtra("genre", sliderImages[position].genre)
                intent.putExtra("url", sliderImages[position].url)
                intent.putExtra("movieRating", sliderImages[position].rating)
                context.startActivity(intent)
            }

            else -> {
                AppConst.seriesFragmentResumedFrom = "slider"
                AppConst.seriesCategoryIDToNotify = sliderImages[position].categoryID?:""
                val intent = Intent(context, SeriesInfoActivity::class.java)
                intent.putExtra("calledFrom", "seriesSlider")
                intent.putExtra("num", sliderImages[position].num.toString())
                intent.putExtra("name", sliderImages[position].name)
                intent.putExtra("streamType", sliderImages[position].type)
                intent.putExtra("seriesID", sliderImages[position].streamID)
                intent.putExtra("cover", sliderImages[position].cover)
                intent.putExtra("plot", sliderImages[position].description)
                intent.putExtra("cast", sliderImages[position].cast)
                intent.putExtra("director", sliderImages[position].director)
                intent.putExtra("genre", sliderImages[position].genre)
                intent.putExtra("releaseDate", sliderImages[position].releaseDate)
                intent.putExtra("lastModified", sliderImages[position].lastModified)
                intent.putExtra("rating", sliderImages[position].rating)
                intent.putExtra("categoryID", sliderImages[position].categoryID)
                intent.putExtra("youtubeTrailer", sliderImages[position].youtubeTrailer)
                intent.putExtra("backdrop", sliderImages[position].backdropPath)
                context.startActivity(intent)

            }
        }

    }

    /**
     * attachToRoot is false because RecyclerView attaches the row itself; parent is passed only so
     * the layout params are resolved.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView =
            LayoutInflater.from(parent.context).inflate(R.layout.movies_slider, parent, false)

        return ViewHolder(itemView)
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        // Missing IDs and backdrop become "", so the adult check and Glide always receive non-null
        // strings.
        val categoryID = sliderImages[position].categoryID ?: ""
        val streamID = sliderImages[position].streamID ?: ""
        val posterURL = sliderImages[position].backdropPath ?: ""

        // isAdult is worked out once per bind and captured by the click listener below, so the
        // gate uses the status from the most recent bind.
        val isAdult = checkAdultStatus(categoryID, streamID, holder)
        holder.tvMovieName.text = sliderImages[position].name
        holder.tvMovieDesc.text = sliderImages[position].description

        setRating(sliderImages[position].rating, holder)
        setPoster(posterURL, holder)


        // The listener captures the bind-time position, which matches the list contents because
        // updateDataSet rebinds all rows via notifyDataSetChanged.
        holder.rlOuter.setOnClickListener {

            selectedPosition = position
            selectedStreamID = streamID
            selectedStreamType = sliderImages[position].type ?: ""

            if (!isAdult){
                proceedToInfoActivity(selectedPosition, selectedStreamID, selectedStreamType)
            }else{
                showPasswordDialog()
            }


        }

        // A new listener replaces the previous one on each bind, so a recycled row reports its new
        // position.
        holder.rlOuter.onFocusChangeListener = OnFocusChangeAccountListener(
            holder,
            0,
            position
        )
    }

    override fun getItemCount() = sliderImages.size

    /**
     * Copying list before clearing keeps the data intact even when the caller passes sliderImages
     * itself; clearing first would empty both. Any exception leaves the current list and display
     * as they were.
     */
    fun updateDataSet(list: ArrayList<RecentMoviesInfoModel>) {
        try {
            val newSliderList = arrayListOf<RecentMoviesInfoModel>().apply {
                addAll(list)
            }
            sliderImages.clear()
            sliderImages.addAll(newSliderList)
            notifyDataSetChanged()
        } catch (_: Exception) {
        }
    }

    /**
     * This adapter is passed as the CustomKeyboardCallbackListener, so the dialog's buttons call
     * back into onSubmitButtonPressed or onCancelButtonPressed.
     */
    private fun showPasswordDialog() {
        Common.showPasswordDialog(
            context,
            this@MoviesSliderAdapter,
            lifecycleScope
        )
    }

    /**
     * Cancelling closes nothing here and opens no screen; the row stays focused.
     */
    override fun onCancelButtonPressed() {

    }

    /**
     * Called only after the dialog accepts the password, and it relies on the selected fields set
     * by the click that opened the dialog.
     */
    override fun onSubmitButtonPressed() {

        // After a correct password this routes by the stored selectedStreamType, like a direct
        // click does.
        proceedToInfoActivity(selectedPosition, selectedStreamID, selectedStreamType)
    }


}
