package com.dalredor.megatvsapphiretvboxapp.fragment

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.animation.Animation
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.activity.DashboardTVActivity
import com.dalredor.megatvsapphiretvboxapp.adapter.ContinueWatchingMoviesSeriesAdapter
import com.dalredor.megatvsapphiretvboxapp.adapter.TopPicksAdapter
import com.dalredor.megatvsapphiretvboxapp.callback.CustomKeyboardCallbackListener
import com.dalredor.megatvsapphiretvboxapp.databinding.FragmentHomeBinding
import com.dalredor.megatvsapphiretvboxapp.model.RecentMoviesInfoModel
import com.dalredor.megatvsapphiretvboxapp.preference.IjkListPreference
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import com.dalredor.megatvsapphiretvboxapp.utils.FileMediaDataSource
import com.dalredor.megatvsapphiretvboxapp.utils.MeasureHelper
import com.dalredor.megatvsapphiretvboxapp.utils.SurfaceRenderView
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Job
class HomeFragment : Fragment(), CustomKeyboardCallbackListener {

    var binding: FragmentHomeBinding? = null
    private var onCreate: Boolean = false
    private var fr: SimpleDateFormat? = null
    private var df: DateFormat? = null
    private var dt: Date? = null
    private var unad: String? = null
    private var fmw: String? = null
    private var ukd: String? = null
    private var elv: String? = null
    var uk: String? = null
    var una: String? = null
    var loginPreferencesSharedPref: SharedPreferences? = null
    private var layoutManagerRecentlyAdded: RecyclerView.LayoutManager? = null
    private var scale: Float = 0f
    private var screenNumber: Int = 0
    var adapterContinueWatchingSeries: ContinueWatchingMoviesSeriesAdapter? = null
    var adapterContinueWatchingMovies: ContinueWatchingMoviesSeriesAdapter? = null
    /**
     * lateinit: reading this before it is assigned throws UninitializedPropertyAccessException.
     */
    private lateinit var adapterRecentlyAdded: TopPicksAdapter
    var contextt: Context? = null
    private var firebaseDBReference: DatabaseReference? = null
    private var MovieRecentlyWatchedValueEventListener: ValueEventListener? = null
    private var SeriesRecentlyWatchedValueEventListener: ValueEventListener? = null
    private var fadeOut2: Animation? = null
    private var fadeIn2: Animation? = null
    private var zoom_out: Animation? = null
    private var zoom_in: Animation? = null
    private var zoom_in_2: Animation? = null
    private var zoom_in_4: Animation? = null
    private var zoom_out_2: Animation? = null
    private var zoom_out_4: Animation? = null
    private var fadeOut: Animation? = null
    private var fadeIn: Animation? = null
    private var slide_left: Animation? = null
    var slide_left2: Animation? = null
    private val constraintSetHeadertitles = ConstraintSet()
    private val constraintSetSliderView = ConstraintSet()
    private val constraintSetRecentlyAdded = ConstraintSet()
    private val constraintSetEmptyHomeSlider = ConstraintSet()
    private val constraintSetMainContent = ConstraintSet()
    private val constraintSetSeries = ConstraintSet()
    private var movieRecentlyWatchedListenerJob: Job? = null
    private var seriesRecentlyWatchedListenerJob: Job? = null
    /**
     * -1 is the starting value; -2 tells changePhoto to hide the slider image and stop the slider
     * handler.
     */
    private var rowIndex: Int = -1
    private var blockDPAD: Boolean = false
    private var DPADLastPressTimeVOD = 0L
    private var pauseChangePhotoEffect: Boolean = false
    /**
     * All handlers use the main looper, so their runnables may touch views directly.
     */
    private var handlerMovieNameFade: Handler = Handler(Looper.getMainLooper())
    private var handlerSeriesInfo: Handler = Handler(Looper.getMainLooper())

    private var handler: Handler = Handler(Looper.getMainLooper())
    private val DpadPauseTime: Int = 300
    private val DpadPauseTimeLeftRight: Int = 150
    private var youtubeTrailer = ""
    private var setSliderImages = java.util.ArrayList<RecentMoviesInfoModel>()

    private fun changePhoto() {
        // A row index of -2 means the slider has been stopped
        if (rowIndex == -2) {
            binding?.let {
                if ((binding?.sliderImageView1?.visibility == View.VISIBLE)) {
                    binding?.sliderImageView1?.visibility = View.GONE
                }
            }
            stopSliderHandler()
        }
    }

    private var currentlyZoomRecyclerViewIndex = -1
    private var selectedPosition = -1
    private var selectedStreamType = ""
    var rq = true
    private var rootNode = ""
    private val posterAutoScrollTime: Int = 10000

    var selectedIndex: Int = 0

    private fun checkAdultStatus(recentMoviesInfoModel: RecentMoviesInfoModel): Boolean {
        // Custom categories are mapped back to their original category before the check
        if (recentMoviesInfoModel.categoryID?.startsWith("custom") == true) {
            // Kotlin's toString() on a null lookup result gives the text "null", and that text is
            // what gets checked.
            return Common.isAdultContent(
                Common.repo?.getOriginalCatIDFromCustomID(
                    recentMoviesInfoModel.categoryID,
                    recentMoviesInfoModel.type,
                    recentMoviesInfoModel.streamID
                ).toString()
            )
        }
        return Common.isAdultContent(recentMoviesInfoModel.categoryID)
    }

    private fun headerSlider() {
        try {
            // Pending posts are cleared first so repeated calls don't queue several slider runs on
            // the same handler.
            this.handler?.removeCallbacksAndMessages(null)
        } catch (e: Exception) {

        }
        try {
            // The runnable is built only once and then reused. It reads setSliderImages and
            // selectedIndex each time it runs, so later list changes are picked up without
            // rebuilding it.
            if (!this.setSliderImages.isEmpty() && this.runnable == null) {
                // Shows the next slider backdrop; adult content is loaded as an empty image
                this.runnable = Runnable {
                    try {
                        var url: String? = ""
                        if (this.selectedIndex < 0) {
                            // An index below zero restarts from the last image. With 3 images and
                            // an index of -1, item 2 is shown and the index becomes 3.
                            this.selectedIndex = this.setSliderImages.size.minus(1)
                        }
                        // The index always points at the next image to show and is moved forward
                        // after each pick. With 3 images and an index of 3, the else branch shows
                        // item 0 and leaves the index at 1.
                        if (this.selectedIndex < this.setSliderImages.size) {
                            if (!checkAdultStatus(this.setSliderImages[this.selectedIndex]))
                                url = this.setSliderImages[this.selectedIndex].backdropPath
                            this.selectedIndex++
                        } else {
                            this.selectedIndex = 0
                            if (!checkAdultStatus(this.setSliderImages[0]))
                                url = this.setSliderImages[this.selectedIndex].backdropPath
                            this.selectedIndex++
                        }

                        // Without a context no load is started and the index has already advanced,
                        // so that image is skipped.
                        if (this.contextt != null) {
                            Glide.with(contextt!!)
                                .load(url)
                                .addListener(headerSliderListener(this))
                                .into(binding?.sliderImageView1!!)

                        }
                    } catch (e: Exception) {
                    }
                }
            }

            // The first image is posted only once onCreate is set; before that, the runnable is
            // prepared but not run.
            if (onCreate && runnable != null) {
                handler.post(runnable!!)
            }

        } catch (e: Exception) {

        }
    }

    private var runnable: Runnable? = null

    private fun hideContinueWatchingSeriesSection() {
        binding?.tvContinueWatchingSeries?.setTextColor(
            Common.getColorAccordingToTheme(
                contextt,
                R.attr.md_theme_surface_transparent
            )
        )

        binding?.tvContinueWatchingSeries?.text = ""
        binding?.tvContinueWatchingSeries?.visibility = View.GONE

        binding?.rvContinueWatchingSeries?.visibility = View.GONE
    }

    private fun hideContinueWatchingMoviesSection() {

        binding?.tvContinueWatchingMovies?.setTextColor(
            Common.getColorAccordingToTheme(
                contextt,
                R.attr.md_theme_surface_transparent
            )
        )

        binding?.tvContinueWatchingMovies?.text = ""
        binding?.tvContinueWatchingMovies?.visibility = View.GONE

        binding?.rvMainContent?.visibility = View.GONE
    }

    private fun initVerificationParams() {
        // Locale.US keeps the digits and separators of both formats the same on every device
        // locale.
        fr = SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US)
        df = SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US)
        unad = Common.ukde(MeasureHelper.pnm())
        dt = Date()
        fmw = Common.ukde(SurfaceRenderView.bCBhdXR() + IjkListPreference.mw())
        ukd = Common.ukde(FileMediaDataSource.apn())
        uk = Common.getApplicationName(contextt)
        una = contextt?.packageName
        elv = Common.ukde(IjkListPreference.pZGV() + IjkListPreference.mv())
    }

    private fun applyTopPicksMovieInfo(
        movieName: String,
        genre1: String,
        genre2: String,
        genre3: String
    ) {
        binding?.movieNameTopPics?.text = movieName

        try {
            // trim() only removes outer spaces. With genres "Drama", "" and "" the text becomes
            // "Drama", but an empty middle genre still leaves a double space inside.
            val genres = "$genre1 $genre2 $genre3"
            binding?.movieGenreTopPics?.text = genres.trim()
        } catch (e: Exception) {

        }

        val animator1 =
            ObjectAnimator.ofFloat(
                binding?.movieNameTopPics,
                "alpha",
                0f,
                1f
            )
        val animator2 =
            ObjectAnimator.ofFloat(
                binding?.movieGenreTopPics,
                "alpha",
                0f,
                1f
            )
        // Name and genre fade in together from invisible over one second.
        val animatorSet = AnimatorSet()
        animatorSet.playTogether(animator1, animator2)
        animatorSet.duration = 1000L

        animatorSet.addListener(topPicksMovieInfoListener(this@HomeFragment))
        animatorSet.start()
    }

    private fun applyTopPicksSeriesInfo(
        genre1: String,
        genre2: String
    ) {
        // Unlike the movie version, this text is not trimmed, so an empty genre leaves a stray
        // space.
        binding?.movieGenreTopPics?.text = "$genre1 $genre2"


        val animator1 =
            ObjectAnimator.ofFloat(
                binding?.movieGenreTopPics,
                "alpha",
                0f,
                1f
            )

        animator1.duration = 1000L

        animator1.addListener(topPicksSeriesInfoListener(this@HomeFragment))
        animator1.start()
    }

    private fun applyTopPicksSeriesInfoPosterAndName(
        posterUrl: String,
        name: String,
        seriesID: Int,
    ) {

        // Four load paths: custom backgrounds choose a listener by night or day mode. Otherwise
        // night mode uses the black color resources and day mode the white ones.
        if (AppConst.useCustomAppBackgrounds) {
            if (Common.getNightMode(contextt)) {
                try {
                    // If the binding is gone, the !! throws and the catch skips this load, so the
                    // text and animation below still run.
                    Glide.with(this)
                        .load(posterUrl)
                        .dontAnimate()
                        .transition(DrawableTransitionOptions.withCrossFade(400))
                        .addListener(topPicksPosterNightListener(this))
                        .into(binding?.imageView2!!)
                } catch (e: Exception) {

                }
            } else {
                try {
                    Glide.with(this)
                        .load(posterUrl)
                        .dontAnimate()
                        .transition(DrawableTransitionOptions.withCrossFade(400))
                        .addListener(topPicksPosterDayListener(this))
                        .into(binding?.imageView2!!)

                } catch (e: Exception) {

                }
            }
        } else {
            if (Common.getNightMode(contextt)) {
                try {
                    Glide.with(this)
                        .load(posterUrl)
                        .placeholder(R.color.black)
                        .error(R.color.black)
                        .dontAnimate()
                        .transition(DrawableTransitionOptions.withCrossFade(400))
                        .into(binding?.imageView2!!)
                } catch (e: Exception) {

                }
            } else {
                try {
                    Glide.with(this)
                        .load(posterUrl)
                        .placeholder(R.color.white)
                        .error(R.color.white)
                        .dontAnimate()
                        .transition(DrawableTransitionOptions.withCrossFade(400))
                        .into(binding?.imageView2!!)

                } catch (e: Exception) {

                }
            }
        }



        binding?.movieNameTopPics?.text = name
        // The genre line is cleared so genres of the previous item don't remain next to the new
        // series name.
        binding?.movieGenreTopPics?.text = ""

        val animator1 =
            ObjectAnimator.ofFloat(
                binding?.movieNameTopPics,
                "alpha",
                0f,
                1f
            )

        animator1.duration = 1000L

        animator1.addListener(topPicksPosterNameListener(this@HomeFragment))
        animator1.start()

        try {
            // Series details are fetched only when the host is a DashboardTVActivity; other hosts
            // just show the poster and name.
            if(contextt is DashboardTVActivity) {
                (contextt as DashboardTVActivity).fetchSeriesDetails(seriesID)
            }
        } catch (e: Exception) {

        }
    }

}
