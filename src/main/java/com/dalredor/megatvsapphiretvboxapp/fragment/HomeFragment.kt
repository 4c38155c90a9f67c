/*
 * Runs the TV home screen: a timed backdrop slider, a top-picks row and two continue-watching
 * rows, for movies and series, all inside one layout whose ConstraintSets are swapped as focus
 * moves. onCreateView clones the alternate layouts and loads locale-aware animations. It also
 * wires adapters and LiveData observers from the DashboardTVActivity view model, then fills
 * continue-watching either through Firebase value listeners (attached in onStart, detached in
 * onStop) or through coroutines reading local storage. screenNumber, from 0 to 4, records which
 * band is active; onKeyDown moves it down and the screenNo*_dpadUP methods move it back. The
 * slider runnable lives on handler, and setSliderInfo re-posts it every 10 seconds.
 */
package com.dalredor.megatvsapphiretvboxapp.fragment

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.activity.DashboardTVActivity
import com.dalredor.megatvsapphiretvboxapp.activity.SeriesInfoActivity
import com.dalredor.megatvsapphiretvboxapp.activity.YouTubePlayerActivity
import com.dalredor.megatvsapphiretvboxapp.adapter.ContinueWatchingMoviesSeriesAdapter
import com.dalredor.megatvsapphiretvboxapp.adapter.TopPicksAdapter
import com.dalredor.megatvsapphiretvboxapp.callback.CustomKeyboardCallbackListener
import com.dalredor.megatvsapphiretvboxapp.databinding.FragmentHomeBinding
import com.dalredor.megatvsapphiretvboxapp.model.LiveStreamsDBModel
import com.dalredor.megatvsapphiretvboxapp.model.ContinueWatchingMoviesSeriesClass
import com.dalredor.megatvsapphiretvboxapp.model.RecentMoviesInfoModel
import com.dalredor.megatvsapphiretvboxapp.preference.IjkListPreference
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import com.dalredor.megatvsapphiretvboxapp.utils.FileMediaDataSource
import com.dalredor.megatvsapphiretvboxapp.utils.MeasureHelper
import com.dalredor.megatvsapphiretvboxapp.utils.SurfaceRenderView
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.rubensousa.dpadrecyclerview.DpadRecyclerView
import com.rubensousa.dpadrecyclerview.ExtraLayoutSpaceStrategy
import com.rubensousa.dpadrecyclerview.ParentAlignment
import java.io.File
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Implements CustomKeyboardCallbackListener so the password dialog opened for adult slider items
 * can report back through onSubmitButtonPressed and onCancelButtonPressed. Many methods cast
 * contextt to DashboardTVActivity without checking, so the fragment expects to be hosted by that
 * activity. onKeyDown is a plain method rather than an override, so whoever owns the key events
 * must forward them to it.
 */
class HomeFragment : Fragment(), CustomKeyboardCallbackListener {
    /**
     * View binding for the fragment layout, created in onCreateView. It is nullable and most
     * access goes through ?., so calls that arrive without a view mostly do nothing. The few !!
     * uses (Glide targets, posterBGColorPalleteView, the extra-layout-space widths) throw instead,
     * and most of them sit inside try blocks that swallow the exception.
     */
    var binding: FragmentHomeBinding? = null

    /**
     * Set in onCreateView and by makeOnCreateTrue. headerSlider posts the slide runnable at once
     * only while it is true. resumeSliderHandler treats it as a one-shot skip: the first resume
     * after it is set clears it instead of restarting the slider, so a fresh view does not get the
     * runnable posted twice.
     */
    private var onCreate: Boolean = false

    /**
     * fr and df are both built in initVerificationParams with the same pattern, yyyy/MM/dd
     * HH:mm:ss in Locale.US. fr also serves as the parser inside df() when the day count is
     * computed. Both are forwarded unchanged to every continue-watching adapter.
     */
    private var fr: SimpleDateFormat? = null

    private var df: DateFormat? = null

    /**
     * Captured once as the current time in initVerificationParams. watchNowButtonClickedForMovie
     * formats it as the later end of the day count, so the count runs up to when the view was
     * created, not up to the click.
     */
    private var dt: Date? = null

    /**
     * unad, fmw, ukd and elv each hold the result of Common.ukde applied to values taken from
     * other classes, set in initVerificationParams. unad and ukd take part in the play check in
     * watchNowButtonClickedForMovie. All four are passed unchanged to each continue-watching
     * adapter.
     */
    private var unad: String? = null

    private var fmw: String? = null

    private var ukd: String? = null

    private var elv: String? = null

    /**
     * Application name from Common.getApplicationName. It is compared with ukd in
     * watchNowButtonClickedForMovie and handed to the adapters.
     */
    var uk: String? = null

    /**
     * Package name of the host context, set in initVerificationParams. It is compared with unad in
     * the same play check.
     */
    var una: String? = null

    /**
     * Login preferences opened in private mode during onCreateView and handed to each
     * continue-watching adapter. It stays null if contextt was null at that point.
     */
    var loginPreferencesSharedPref: SharedPreferences? = null

    /**
     * Refreshed after every completed layout of the top-picks row, so it holds the layout manager
     * in use at the last layout pass.
     */
    private var layoutManagerRecentlyAdded: RecyclerView.LayoutManager? = null

    /**
     * Display density from resources, read once in onCreateView.
     */
    private var scale: Float = 0f

    /**
     * Which band of the home screen is active: 0 header tabs, 1 slider (or the header over the
     * empty-slider layout), 2 top picks, 3 continue-watching movies, 4 continue-watching series.
     * DOWN moves it by one, or by two, from 2 straight to 4, when only series exist. The
     * screenNo*_dpadUP methods move it back. Removal, refresh and focus methods read it to decide
     * where focus goes.
     */
    var screenNumber: Int = 0

    /**
     * Both continue-watching adapters stay null until the first non-empty list arrives from the
     * Firebase listeners, addRecentlyWatchedMoviesToRecycler or the local update coroutines. The
     * Firebase paths build a new instance on every change, while the local paths create one once
     * and then reuse it through updateDataSet.
     */
    var adapterContinueWatchingSeries: ContinueWatchingMoviesSeriesAdapter? = null

    var adapterContinueWatchingMovies: ContinueWatchingMoviesSeriesAdapter? = null

    /**
     * Assigned in recentlyAddedAdapterSet during onCreateView, before the top-added observer is
     * registered. Reading it earlier throws UninitializedPropertyAccessException. The notify*
     * wrappers below catch that; onTopAddedListChanged and updateFavoriteStatusInPopUpWindow do
     * not.
     */
    private lateinit var adapterRecentlyAdded: TopPicksAdapter

    /**
     * Host context kept from onAttach, with a fallback in onCreateView. Nothing in this class
     * clears it. Callers cast it to DashboardTVActivity for the view model, the header views and
     * the series detail lookups.
     */
    var contextt: Context? = null

    /**
     * Root reference of the Firebase realtime database, set only in Firebase storage mode. onStart
     * and onStop build the recently-watched queries from it and rootNode. In local mode it stays
     * null and those chains stop at the first ?.
     */
    private var firebaseDBReference: DatabaseReference? = null

    /**
     * Created once by initializeRecentlyWatchedMoviesSeriesEventListeners and then reused. This
     * lets onStart and onStop detach and attach the very same instance; a fresh object on each
     * start could not be removed through this field later.
     */
    private var MovieRecentlyWatchedValueEventListener: ValueEventListener? = null

    private var SeriesRecentlyWatchedValueEventListener: ValueEventListener? = null

    /**
     * The animations below are loaded in onCreateView only when an activity is attached. The slide
     * and zoom animations have _rtl variants for right-to-left locales, while the four fades are
     * shared by both directions.
     */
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

    /**
     * Layout variants applied to layout2 as focus moves between bands. The header-titles set is
     * cloned from the root layout. The others are cloned from fragment_home_2, fragment_home_3,
     * fragment_home_3_empty_slider, fragment_home_4 and fragment_home_5. All are filled once in
     * onCreateView, and applying one rearranges layout2's children into that variant.
     */
    private val constraintSetHeadertitles = ConstraintSet()

    private val constraintSetSliderView = ConstraintSet()

    private val constraintSetRecentlyAdded = ConstraintSet()

    private val constraintSetEmptyHomeSlider = ConstraintSet()

    private val constraintSetMainContent = ConstraintSet()

    private val constraintSetSeries = ConstraintSet()

    /**
     * Current coroutine that rebuilds the movies row. Every new load, from a Firebase change or
     * updateContinueWatchingMoviesAdapter, cancels it first. A job still waiting to be dispatched,
     * or suspended in its delay, is therefore dropped in favour of the newest one.
     */
    private var movieRecentlyWatchedListenerJob: Job? = null

    private var seriesRecentlyWatchedListenerJob: Job? = null

    /**
     * Row index reported through onReceiveRowIndex or set by navigation. It is -1 at start and -2
     * stops the slider. Navigation sets 1 when focus returns to the header and 2 when it reaches
     * the slider. In the UP branch of onKeyDown, a screenNumber outside 0 to 4 combined with
     * rowIndex 1 is forced to screen 4.
     */
    private var rowIndex: Int = -1

    /**
     * Set by showNoContentAvailable and cleared by hideNoContentAvailable. Only the DOWN key reads
     * it, and only after the debounce timestamp has been updated, so blocked presses still restart
     * the 300 ms window.
     */
    private var blockDPAD: Boolean = false

    /**
     * Time of the last accepted D-pad press. UP, DOWN and the left/right presses on rl_outer items
     * all share it. It is updated only when a press passes its debounce check, so a burst of
     * presses is measured from the first accepted one.
     */
    private var DPADLastPressTimeVOD = 0L

    /**
     * Set true whenever a continue-watching row takes over the screen and false when focus returns
     * to top picks through screenNo2_dpadUP or screenNo4_dpadUP.
     */
    private var pauseChangePhotoEffect: Boolean = false

    /**
     * Three main-thread handlers. handlerMovieNameFade carries top-picks title and backdrop
     * updates, handlerSeriesInfo carries series year and season text, and handler carries the
     * slider runnable. stopSliderHandler clears all three, and onPause relies on that.
     */
    private var handlerMovieNameFade: Handler = Handler(Looper.getMainLooper())

    private var handlerSeriesInfo: Handler = Handler(Looper.getMainLooper())

    private var handler: Handler = Handler(Looper.getMainLooper())

    /**
     * Debounce windows in milliseconds. With 300, DOWN presses at 0, 200 and 350 ms give: 0
     * accepted, 200 swallowed, 350 accepted because it is measured from 0. Left/right presses on
     * rl_outer items use the shorter 150 ms window instead.
     */
    private val DpadPauseTime: Int = 300

    private val DpadPauseTimeLeftRight: Int = 150

    /**
     * Trailer URL of the last slide that had one. setSliderInfo overwrites it only when the new
     * slide has a trailer and otherwise hides buttonTrailer. While the button is visible, the
     * value therefore matches the slide on screen.
     */
    private var youtubeTrailer = ""

    /**
     * Items behind the slider, replaced as a whole in onHomeSliderListChanged. Indexes into it
     * come from selectedIndex, which runs one ahead of the slide on screen.
     */
    private var setSliderImages = java.util.ArrayList<RecentMoviesInfoModel>()

    /**
     * Called from onReceiveRowIndex. Outside the stopped state it does nothing. When stopped, it
     * hides sliderImageView1 and clears all pending work on the three handlers, so no further
     * slide is posted until a later call posts the runnable again.
     */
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

    /**
     * Compared with incoming row indexes in onReceiveRowIndex. This class only ever sets it to -1,
     * so any reported index other than -1 passes that comparison and updates the top shadow.
     */
    private var currentlyZoomRecyclerViewIndex = -1

    /**
     * selectedPosition and selectedStreamType remember which slide asked for a password.
     * onSubmitButtonPressed uses them after the dialog returns. They are overwritten on the next
     * adult click and are not reset anywhere in this class.
     */
    private var selectedPosition = -1

    private var selectedStreamType = ""

    /**
     * Starts true and is only ever set to false, by the check in watchNowButtonClickedForMovie.
     * Once false, that method skips playback for the rest of the fragment's life. Adapters built
     * afterwards are also constructed with false.
     */
    var rq = true

    /**
     * Firebase root path for this user, from Common.getFirebaseRootNodeAddress. It stays empty in
     * local mode, where the query chains built from it stop early because firebaseDBReference is
     * null.
     */
    private var rootNode = ""

    /**
     * Slider dwell time in milliseconds (10 s). setSliderInfo, resumeSliderHandler and
     * screenNo1_dpadUP use it when re-posting the runnable.
     */
    private val posterAutoScrollTime: Int = 10000

    /**
     * Index of the next slide to load. The runnable loads the item at this index and then
     * increments it, so while slide k is on screen it holds k + 1. That is why the watch button
     * reads selectedIndex - 1 and previousSlide subtracts 2.
     */
    var selectedIndex: Int = 0

    /**
     * True when the item's category counts as adult by Common.isAdultContent. Adult slides get no
     * backdrop request and need the password dialog before playing or opening.
     */
    private fun checkAdultStatus(recentMoviesInfoModel: RecentMoviesInfoModel): Boolean {
        // Custom categories are mapped back to their original category before the check
        if (recentMoviesInfoModel.categoryID?.startsWith("custom") == true) {
            // For a category id starting with "custom", the repository maps it back to its
            // underlying category id, using the item's type and stream id. The answer is turned
            // into a string before the check, so a null answer is checked as the text "null".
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

    /**
     * Clears everything pending on handler, builds the slide runnable once if there are slides,
     * and posts it at once only while onCreate is true. The runnable reads setSliderImages and
     * selectedIndex each time it runs, so later list changes reuse it without rebuilding.
     */
    private fun headerSlider() {
        try {
            this.handler?.removeCallbacksAndMessages(null)
        } catch (e: Exception) {

        }
        try {
            // The null check means the runnable is built at most once per fragment. If the slider
            // list is empty on the first call it stays null, and nextSlide, previousSlide and
            // every re-post site then do nothing until headerSlider runs again with slides.
            if (!this.setSliderImages.isEmpty() && this.runnable == null) {
                // Shows the next slider backdrop; adult content is loaded as an empty image
                this.runnable = Runnable {
                    try {
                        var url: String? = ""
                        // Wrap backwards. previousSlide on slide 0 leaves selectedIndex at 1 - 2 =
                        // -1. With 5 slides it becomes 4, slide 4 loads, and the index moves on to
                        // 5.
                        if (this.selectedIndex < 0) {
                            this.selectedIndex = this.setSliderImages.size.minus(1)
                        }
                        // Wrap forwards. When the index has reached the end (5 with 5 slides), the
                        // else branch restarts at slide 0 and leaves the index at 1. If the list
                        // has since become empty, setSliderImages[0] throws and the surrounding
                        // catch swallows it.
                        if (this.selectedIndex < this.setSliderImages.size) {
                            // Adult slides keep url as the empty string, so only non-adult slides
                            // have their backdrop requested.
                            if (!checkAdultStatus(this.setSliderImages[this.selectedIndex]))
                                url = this.setSliderImages[this.selectedIndex].backdropPath
                            this.selectedIndex++
                        } else {
                            this.selectedIndex = 0
                            if (!checkAdultStatus(this.setSliderImages[0]))
                                url = this.setSliderImages[this.selectedIndex].backdropPath
                            this.selectedIndex++
                        }

                        // The request targets sliderImageView1 with the listener from
                        // headerSliderListener(this). If the binding is gone, the !! throws and
                        // the catch drops this slide, leaving selectedIndex already advanced.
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

            // Calls made after resumeSliderHandler has cleared onCreate only prepare the runnable.
            // Posting it is then left to nextSlide, previousSlide, setSliderInfo or
            // resumeSliderHandler.
            if (onCreate && runnable != null) {
                handler.post(runnable!!)
            }

        } catch (e: Exception) {

        }
    }

    private var runnable: Runnable? = null

    /**
     * Hides the series title and row. The title text is also emptied and recoloured with the
     * transparent surface colour. showContinueWatchingSeriesRecyclerviewPreview reverses this by
     * restoring the text, the count and the themed colour.
     */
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

    // Shows AppConst.movieRecentList (read from the realtime database) as the continue-watching
    // movies row, or hides the row when the list is empty.
    private fun addRecentlyWatchedMoviesToRecycler() {
        // An empty global list hides the movies row and, if that row had focus, moves focus up to
        // top picks.
        if (AppConst.movieRecentList.isEmpty()) {
            removeContinueWatchingMoviesAndNotifyAdapter()
            return
        }
        // The preview call appends the count of the adapter still attached, so the title is reset
        // again below, after the new adapter is set. Without that reset, a list going from 3 to 4
        // items would read "Title (3) (4)".
        showContinueWatchingMoviesRecyclerviewPreview()
        // A new adapter is built on each call from the shared AppConst.movieRecentList and the
        // values from initVerificationParams, so those values must be set before this runs.
        // posterBGColorPalleteView!! throws if the binding is gone.
        adapterContinueWatchingMovies = ContinueWatchingMoviesSeriesAdapter(
            contextt!!, AppConst.movieRecentList, binding?.posterBGColorPalleteView!!,
            lifecycleScope, rq, fr, dt, df, elv, fmw, ukd, unad, uk, una,
            AppConst.rowIndexContinueWatching, loginPreferencesSharedPref, "movies", Common.repo)
        binding?.rvMainContent?.adapter = adapterContinueWatchingMovies
        binding?.tvContinueWatchingMovies?.text = getString(R.string.continue_watching_movies)
        showContinueWatchingMoviesSeriesCount("movie", adapterContinueWatchingMovies?.itemCount ?: 0)
    }

    /**
     * Hides the movies title and the rvMainContent row. The title is emptied and recoloured the
     * same way as in the series variant.
     */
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

    /**
     * Fills fr, df, dt, unad, fmw, ukd, uk, una and elv. Every continue-watching adapter is
     * constructed with these values and the movie play check compares them. That is why
     * onCreateView calls this before any Firebase listener is built or any local load starts.
     */
    private fun initVerificationParams() {
        // Both formatters use the same pattern, so a date formatted by one parses back with the
        // other inside df(). Seconds are the finest unit kept.
        fr = SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US)
        df = SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US)
        // Each ukde result depends only on values from other classes. uk and una below come from
        // the running app itself, through its context.
        unad = Common.ukde(MeasureHelper.pnm())
        dt = Date()
        fmw = Common.ukde(SurfaceRenderView.bCBhdXR() + IjkListPreference.mw())
        ukd = Common.ukde(FileMediaDataSource.apn())
        uk = Common.getApplicationName(contextt)
        una = contextt?.packageName
        elv = Common.ukde(IjkListPreference.pZGV() + IjkListPreference.mv())
    }

    /**
     * Shows a top-picks movie's name and genres and fades both in together over one second, with
     * the listener built by topPicksMovieInfoListener. Genres are joined with single spaces and
     * trimmed only at the ends. ("Drama", "", "") gives "Drama", while ("Drama", "", "War") keeps
     * a double space in the middle.
     */
    private fun applyTopPicksMovieInfo(
        movieName: String,
        genre1: String,
        genre2: String,
        genre3: String
    ) {
        binding?.movieNameTopPics?.text = movieName

        try {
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
        val animatorSet = AnimatorSet()
        animatorSet.playTogether(animator1, animator2)
        animatorSet.duration = 1000L

        animatorSet.addListener(topPicksMovieInfoListener(this@HomeFragment))
        animatorSet.start()
    }

    /**
     * Series variant: only the genre line changes. The two genres are joined by one space with no
     * trimming, so an empty second genre leaves a trailing space. The fade lasts one second and
     * reports to topPicksSeriesInfoListener.
     */
    private fun applyTopPicksSeriesInfo(
        genre1: String,
        genre2: String
    ) {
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

    /**
     * Loads a series backdrop into imageView2, fades in its name, then asks DashboardTVActivity to
     * fetch details for seriesID. The image load takes one of four setups. With custom app
     * backgrounds, a night or day listener receives the result. Without them, the placeholder and
     * error colour is black at night and white by day.
     */
    private fun applyTopPicksSeriesInfoPosterAndName(
        posterUrl: String,
        name: String,
        seriesID: Int,
    ) {

        if (AppConst.useCustomAppBackgrounds) {
            if (Common.getNightMode(contextt)) {
                try {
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



        // The genre line is emptied so the previous item's genres do not stay under the new name.
        binding?.movieNameTopPics?.text = name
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

        // Runs after the image request and the animation have started, so the detail fetch does
        // not hold up the poster. A host that is not DashboardTVActivity skips the fetch entirely.
        try {
            if(contextt is DashboardTVActivity) {
                (contextt as DashboardTVActivity).fetchSeriesDetails(seriesID)
            }
        } catch (e: Exception) {

        }
    }

    // Shows the poster and name of a top-picks series with a fade-in, then asks the dashboard for its details.
    private fun showTopPicksSeriesInfoPosterAndName(posterUrl: String?, seriesName: String?, seriesId: String?) {
        // Same four-way image setup and name fade as applyTopPicksSeriesInfoPosterAndName. This
        // version takes nullable strings and passes the id string, as received, to
        // fetchSeriesDetailsOneStreamAPI, so no conversion to Int takes place.
        if (AppConst.useCustomAppBackgrounds) {
            if (Common.getNightMode(contextt)) {
                try {
                    Glide.with(this).load(posterUrl).dontAnimate().transition(DrawableTransitionOptions.withCrossFade(400))
                        .addListener(topPicksPosterNightListener(this))
                        .into(binding?.imageView2!!)
                } catch (e: Exception) {
                }
            } else {
                try {
                    Glide.with(this).load(posterUrl).dontAnimate().transition(DrawableTransitionOptions.withCrossFade(400))
                        .addListener(topPicksPosterDayListener(this))
                        .into(binding?.imageView2!!)
                } catch (e: Exception) {
                }
            }
        } else if (Common.getNightMode(contextt)) {
            try {
                Glide.with(this).load(posterUrl).placeholder(R.color.black).error(R.color.black).dontAnimate().transition(DrawableTransitionOptions.withCrossFade(400))
                    .into(binding?.imageView2!!)
            } catch (e: Exception) {
            }
        } else {
            try {
                Glide.with(this).load(posterUrl).placeholder(R.color.white).error(R.color.white).dontAnimate().transition(DrawableTransitionOptions.withCrossFade(400))
                    .into(binding?.imageView2!!)
            } catch (e: Exception) {
            }
        }

        binding?.movieNameTopPics?.text = seriesName
        binding?.movieGenreTopPics?.text = ""

        val animator = ObjectAnimator.ofFloat(binding?.movieNameTopPics, "alpha", 0.0f, 1.0f)
        animator.duration = 1000L
        animator.addListener(topPicksPosterNameListener(this))
        animator.start()

        try {
            val context = contextt
            if (context is DashboardTVActivity) {
                context.fetchSeriesDetailsOneStreamAPI(seriesId)
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Resets to the first slide and clears the info panel before copying the new list, so old text
     * is never paired with the new list. It does not post the runnable; the slider moves only once
     * headerSlider, a resume or a D-pad change posts it. A null or empty list hides the text,
     * indicators and buttons instead.
     */
    private fun onHomeSliderListChanged(list: ArrayList<RecentMoviesInfoModel>?): Unit {
        this.selectedIndex = 0
        this.setSliderImages.clear()
        this.resetSliderInfoParams()
        if (list != null && !list.isEmpty()) {
            this.setSliderImages.addAll(list)
            this.binding?.containerSliderText?.visibility = View.VISIBLE
            this.binding?.indicatorGroup?.visibility = View.VISIBLE
            this.binding?.buttonContainer?.visibility = View.VISIBLE

            this.setupIndicators()
        } else {
            this.binding?.containerSliderText?.visibility = View.GONE
            this.binding?.indicatorGroup?.removeAllViews()
            this.binding?.indicatorGroup?.visibility = View.GONE
            this.binding?.buttonContainer?.visibility = View.GONE
        }

        return Unit
    }

    /**
     * Shows or hides the top-picks title and row depending on whether the list is empty. In every
     * case the list is then handed to the top-picks adapter.
     */
    private fun onTopAddedListChanged(list: ArrayList<RecentMoviesInfoModel>?): Unit {
        if (list != null && !list.isEmpty()) {
            this.binding?.tvTopPicks?.text = this.getString(R.string.top_picks_for_you)
            this.binding?.tvTopPicks?.visibility = View.VISIBLE
            this.binding?.rvTopAdded?.visibility = View.VISIBLE
        } else {
            this.binding?.tvTopPicks?.text = ""
            this.binding?.tvTopPicks?.visibility = View.GONE
            this.binding?.rvTopAdded?.visibility = View.GONE
        }

        this.adapterRecentlyAdded.updateDataSet(list!!)
        return Unit
    }

    /**
     * The runnable already points at the following slide. Clearing the pending delayed post and
     * posting the runnable at once therefore advances exactly one slide. Queued top-picks text
     * updates are dropped too, because stopSliderHandler empties all three handlers.
     */
    private fun nextSlide() {
        this.stopSliderHandler()
        if (this.runnable != null) {
            handler.post(runnable!!)
        }
    }

    /**
     * Observes with viewLifecycleOwner, so delivery stops when the view is destroyed and a new
     * observer is added on the next onCreateView. contextt must be a DashboardTVActivity or the
     * cast throws.
     */
    private fun observeHomeSliderList() {
        val triggerInfo = (contextt as DashboardTVActivity).getViewModelClass().homeSliderList
        val viewLifecycleOwner: LifecycleOwner = this.viewLifecycleOwner
        triggerInfo.observe(
            viewLifecycleOwner
        ) { list -> this.onHomeSliderListChanged(list as ArrayList<RecentMoviesInfoModel>?) }
    }

    /**
     * Same pattern for the top-picks list. Its callback writes to adapterRecentlyAdded, so
     * recentlyAddedAdapterSet has to run before this.
     */
    private fun observeRecyclerviewTopAdded() {
        val triggerInfo = (contextt as DashboardTVActivity).getViewModelClass().recenttlyAddedVODList
        val viewLifecycleOwner: LifecycleOwner = this.viewLifecycleOwner
        triggerInfo.observe(
            viewLifecycleOwner
        ) { list -> this.onTopAddedListChanged(list as ArrayList<RecentMoviesInfoModel>?) }
    }

    /**
     * Subtracting 2 steps back one slide. On slide 3 the index is 4, it becomes 2, slide 2 loads
     * and the index returns to 3. On slide 0 it becomes -1, which the runnable wraps to the last
     * slide.
     */
    private fun previousSlide() {
        this.selectedIndex -= 2
        this.stopSliderHandler()
        if (this.runnable != null) {
            handler.post(runnable!!)
        }
    }

    /**
     * Builds the top-picks adapter with an empty list; data arrives later through
     * onTopAddedListChanged. It then configures rvTopAdded's D-pad behaviour: extra layout space
     * on the start side, focus alignment, linear smooth scrolling, fixed size, no item animations,
     * and a hook run after each layout.
     */
    private fun recentlyAddedAdapterSet() {
        val contextt = contextt!!
        adapterRecentlyAdded = TopPicksAdapter(
            contextt, ArrayList(), binding?.imageView2,
            -1, this.lifecycleScope, Common.repo
        )

        binding?.rvTopAdded?.let {

            // Half the row's width is laid out beyond the start edge, so items scrolled past on
            // that side stay bound; the end side gets none. The !! throws if the binding is gone
            // while a layout pass runs.
            binding?.rvTopAdded?.setExtraLayoutSpaceStrategy(object : ExtraLayoutSpaceStrategy {
                override fun calculateStartExtraLayoutSpace(state: RecyclerView.State): Int {
                    val width = binding?.rvTopAdded?.width
                    return width!! / 2
                }

                override fun calculateEndExtraLayoutSpace(state: RecyclerView.State): Int {
                    return 0
                }
            })

            // 35 converted with Common.convertPixeltoDp is the offset of the focused item from the
            // minimum edge. 0.45f and the two flags are passed to ParentAlignment as they stand.
            val offsetPx: Int = Common.convertPixeltoDp(35, requireContext())

            // Keeps the focused item aligned near the start of the row.
            val alignment = ParentAlignment(
                ParentAlignment.Edge.MIN,
                offsetPx,
                0.45f,
                true,
                false
            )

            binding?.rvTopAdded?.setParentAlignment(alignment, true)

            val interpolator = LinearInterpolator()
            binding?.rvTopAdded?.setSmoothScrollBehavior(object : DpadRecyclerView.SmoothScrollByBehavior {
                // A scroll back (dx < 0) takes 200 ms, a scroll forward 250 ms, both linear.
                override fun configSmoothScrollByDuration(dx: Int, dy: Int): Int {
                    val duration: Long = if (dx < 0) {
                        200L
                    } else {
                        250L
                    }
                    return duration.toInt()
                }

                override fun configSmoothScrollByInterpolator(dx: Int, dy: Int): Interpolator {
                    return interpolator
                }
            })

            // The row's size does not depend on its contents, so RecyclerView can skip
            // re-measuring it on data changes.
            binding?.rvTopAdded?.setHasFixedSize(true)

            // Focus cannot leave the row through its first or last item, so left/right at the ends
            // stays in the row. Leaving the row goes through UP or DOWN, which onKeyDown handles.
            binding?.rvTopAdded?.setFocusOutAllowed(false, false)

            // No item animator, so updateDataSet and the notify calls redraw items without change
            // animations.
            binding?.rvTopAdded?.itemAnimator = null

            binding?.rvTopAdded?.adapter?.setHasStableIds(true)

            // The adapter is attached only after the layout behaviour above has been configured.
            binding?.rvTopAdded?.adapter = adapterRecentlyAdded


            // Kept current after every layout pass, so anything reading layoutManagerRecentlyAdded
            // sees the manager used by the last layout.
            binding?.rvTopAdded?.addOnLayoutCompletedListener(object : DpadRecyclerView.OnLayoutCompletedListener {
                override fun onLayoutCompleted(state: RecyclerView.State) {
                    layoutManagerRecentlyAdded = binding?.rvTopAdded?.layoutManager
                }
            })
        }
    }

    /**
     * Empties and hides the movies row. In Firebase mode it clears the shared
     * AppConst.movieRecentList and gives that same list to the adapter. In local mode the adapter
     * receives a fresh empty list. The title zooms out before it is hidden.
     */
    fun removeContinueWatchingMoviesAndNotifyAdapter() {

        try {
            if (Common.getAppStoragePreferenceMode(contextt) == AppConst.APP_STORAGE_PREF_MODE_FIREBASE) {
                AppConst.movieRecentList.clear()
                adapterContinueWatchingMovies?.updateDataSet(AppConst.movieRecentList)
            } else if (Common.getAppStoragePreferenceMode(contextt) == AppConst.APP_STORAGE_PREF_MODE_LOCAL) {
                adapterContinueWatchingMovies?.updateDataSet(ArrayList())
            }
            binding?.tvContinueWatchingMovies?.startAnimation(zoom_out_4)
            binding?.tvContinueWatchingMovies?.visibility = View.GONE
            binding?.rvMainContent?.visibility = View.GONE

            // If the movies row had focus, screenNo2_dpadUP(true) first forces screenNumber to 3,
            // then steps it to 2 and focuses rvTopAdded.
            if (screenNumber == 3) {
                screenNo2_dpadUP(fromBackpress = true)
            }

        } catch (e: Exception) {
        }
    }

    /**
     * Series counterpart. Focus moves only if it was on a continue-watching row. From the series
     * row (screen 4), screenNo4_dpadUP goes to the movies row when that row has items, or two
     * steps to top picks otherwise. From the movies row (screen 3), focus goes to top picks.
     */
    internal fun removeContinueWatchingSeriesAndNotifyAdapter() {
        try {
            if (Common.getAppStoragePreferenceMode(contextt) == AppConst.APP_STORAGE_PREF_MODE_FIREBASE) {
                AppConst.continueWatchingSeriesListFromFirebase.clear()
            } else if (Common.getAppStoragePreferenceMode(contextt) == AppConst.APP_STORAGE_PREF_MODE_LOCAL) {
                adapterContinueWatchingSeries?.updateDataSet(java.util.ArrayList())
            }

            adapterContinueWatchingSeries?.updateDataSet(AppConst.continueWatchingSeriesListFromFirebase)

            binding?.tvContinueWatchingSeries?.startAnimation(zoom_out_4)
            binding?.tvContinueWatchingSeries?.visibility = View.GONE
            binding?.rvContinueWatchingSeries?.visibility = View.GONE

            if (screenNumber == 4) {
                screenNo4_dpadUP(true)
            } else if (screenNumber == 3) {
                screenNo2_dpadUP(true)
            }

        } catch (err: Exception) {
        }
    }

    /**
     * Clears every slider text field and the backdrop. The description keeps two line breaks and
     * becomes INVISIBLE rather than GONE, as do director and audio quality. The panel therefore
     * keeps part of its height while empty.
     */
    private fun resetSliderInfoParams() {
        binding?.sliderMovieTitle?.text = ""
        binding?.sliderImageView1?.setImageResource(0)
        binding?.sliderMovieDescription?.text = "\n \n"
        binding?.sliderMovieDescription?.visibility = View.INVISIBLE
        binding?.containerSliderTvRating?.visibility = View.GONE
        binding?.sliderTvDuration?.visibility = View.GONE
        binding?.sliderTvReleaseDate?.text = ""
        binding?.sliderTvReleaseDate?.visibility = View.GONE
        binding?.sliderTvGenre?.text = ""
        binding?.sliderTvGenre?.visibility = View.GONE
        binding?.sliderTvGenreTitle?.visibility = View.GONE
        binding?.sliderTvDirector?.text = ""
        binding?.sliderTvDirector?.visibility = View.INVISIBLE
        binding?.sliderTvDirectorTitle?.visibility = View.INVISIBLE
        binding?.tvVideoQualityName?.visibility = View.GONE
        binding?.tvAudioQualityName?.visibility = View.INVISIBLE
        binding?.buttonTrailer?.visibility = View.INVISIBLE
    }

    /**
     * Configures only the D-pad behaviour of the movies row: extra start space, alignment, smooth
     * scroll, and no focus leaving through the ends. The adapter is attached later, when the first
     * non-empty list arrives.
     */
    private fun setContinueWatchingMoviesRecyclerviewForFirstTime() {

        binding?.rvMainContent?.setExtraLayoutSpaceStrategy(
            object : ExtraLayoutSpaceStrategy {
                override fun calculateStartExtraLayoutSpace(state: RecyclerView.State): Int {
                    return binding?.rvMainContent?.width!! / 2
                }

                override fun calculateEndExtraLayoutSpace(state: RecyclerView.State): Int {
                    return 0
                }
            })

        if(binding?.rvMainContent!=null) {
            val topPaddingFocus = Common.convertPixeltoDp(35, requireContext())
            val alignment = ParentAlignment(ParentAlignment.Edge.MIN, topPaddingFocus, 0.45f, true, false)
            binding?.rvMainContent?.setParentAlignment(alignment, true)

            val interpolator = LinearInterpolator()
            binding?.rvMainContent?.setSmoothScrollBehavior(
                ContinueWatchingMoviesSmoothScroll(
                    interpolator
                )
            )

            binding?.rvMainContent?.setFocusOutAllowed(false, false)
        }

    }

    /**
     * Same configuration for the series row, using ContinueWatchingSeriesSmoothScroll with a
     * linear interpolator.
     */
    private fun setContinueWatchingSeriesRecyclerviewForFirstTime() {

        binding?.rvContinueWatchingSeries?.setExtraLayoutSpaceStrategy(
            object : ExtraLayoutSpaceStrategy {
                override fun calculateStartExtraLayoutSpace(state: RecyclerView.State): Int {
                    return binding?.rvContinueWatchingSeries?.width!! / 2
                }

                override fun calculateEndExtraLayoutSpace(state: RecyclerView.State): Int {
                    return 0
                }
            })

        if(binding?.rvContinueWatchingSeries!=null) {
            val topPaddingFocus = Common.convertPixeltoDp(35, requireContext())
            val alignment = ParentAlignment(ParentAlignment.Edge.MIN, topPaddingFocus, 0.45f, true, false)
            binding?.rvContinueWatchingSeries?.setParentAlignment(alignment, true)

            val interpolator = LinearInterpolator()
            binding?.rvContinueWatchingSeries?.setSmoothScrollBehavior(
                ContinueWatchingSeriesSmoothScroll(
                    interpolator
                )
            )

            binding?.rvContinueWatchingSeries?.setFocusOutAllowed(false, false)
        }

    }

    /**
     * Switches layout2 to the empty-slider arrangement. With no slides it hides the slider text,
     * indicators and buttons and sets screenNumber to 1, so the next DOWN takes the top-picks
     * branch directly. Any exception, including a null binding, is swallowed.
     */
    private fun setEmptySliderConstraintSet() {
        try {
            constraintSetEmptyHomeSlider.applyTo(binding?.layout2)
            if (setSliderImages.isEmpty()) {
                binding?.containerSliderText?.visibility = View.GONE
                binding?.indicatorGroup?.visibility = View.GONE
                binding?.buttonContainer?.visibility = View.GONE
                binding?.tvTopPicks?.startAnimation(zoom_in)
                screenNumber = 1
            }
    }catch (err: Exception){}
    }

    // Selects the first item of the continue-watching movies row and focuses it
    private fun setFocusOnContinueWatchingRecyclerviewMovies(fragment: HomeFragment) {
            fragment.binding?.rvMainContent?.setSelectedPosition(0)
            fragment.binding?.rvMainContent?.requestFocus()
    }

    // Selects the first item of the continue-watching series row and focuses it
    private fun setFocusOnContinueWatchingRecyclerviewSeries(fragment: HomeFragment) {
        fragment.binding?.rvContinueWatchingSeries?.setSelectedPosition(0)
        fragment.binding?.rvContinueWatchingSeries?.requestFocus()
    }

    /**
     * Fills the slider panel for setSliderImages[position]; position must be a valid index,
     * otherwise the indexing throws to the caller. Each field is shown only when it has a value.
     * The panel then slides in, and the runnable is re-posted after 10 s, which keeps the slider
     * cycling.
     */
    fun setSliderInfo(position: Int) {
        binding?.sliderMovieTitle?.text = setSliderImages[position].name
        binding?.sliderMovieTitle?.visibility = View.VISIBLE

        if (setSliderImages[position].description.isNullOrEmpty()) {
            // An empty or null description is replaced with blank lines, so the panel keeps
            // roughly the height it has for a real description.
            binding?.sliderMovieDescription?.text = " \n \n \n"
        } else {
            binding?.sliderMovieDescription?.text = setSliderImages[position].description
        }
        binding?.sliderMovieDescription?.visibility = View.VISIBLE
        binding?.sliderContainerRatingDuration?.visibility = View.VISIBLE
        binding?.sliderContainerGenreDirector?.visibility = View.VISIBLE

        if (setSliderImages[position].rating != null && !setSliderImages[position].rating.equals("")) {
            // A rating of "0" hides the badge. A one-character rating gets ".0" appended, so "7"
            // shows as "7.0", while "8.5" shows unchanged. A null or empty rating also hides the
            // badge.
            if (setSliderImages[position].rating == "0") {
                binding?.containerSliderTvRating?.visibility = View.GONE
            } else {
                if (setSliderImages[position].rating != null && setSliderImages[position].rating!!.length == 1) {
                    binding?.sliderTvRating?.text = setSliderImages[position].rating + ".0"
                } else {
                    binding?.sliderTvRating?.text = setSliderImages[position].rating
                }

                binding?.containerSliderTvRating?.visibility = View.VISIBLE
            }
        } else {
            binding?.containerSliderTvRating?.visibility = View.GONE
        }

        // Movies show their duration. Series show their season count: "3" gives "3 Seasons", while
        // "0", empty or non-numeric seasons hide it. Any other type leaves sliderTvDuration as it
        // was.
        if (setSliderImages[position].type != null && setSliderImages[position].type.equals("movies")) {
            if (setSliderImages[position].duration != null && !setSliderImages[position].duration.equals(
                    ""
                )
            ) {
                binding?.sliderTvDuration?.text = setSliderImages[position].duration
                binding?.sliderTvDuration?.visibility = View.VISIBLE
            } else {
                binding?.sliderTvDuration?.visibility = View.GONE
            }
        } else if (setSliderImages[position].type != null && setSliderImages[position].type.equals(
                "series"
            )
        ) {
            if ((setSliderImages[position].seasons?.toIntOrNull() ?: 0) != 0) {
                binding?.sliderTvDuration?.text =
                    setSliderImages[position].seasons.toString() + " Seasons"
                binding?.sliderTvDuration?.visibility = View.VISIBLE
            } else {
                binding?.sliderTvDuration?.visibility = View.GONE
            }
        }

        if (setSliderImages[position].releaseDate != null && !setSliderImages[position].releaseDate.equals(
                ""
            )
        ) {
            binding?.sliderTvReleaseDate?.text = setSliderImages[position].releaseDate
            binding?.sliderTvReleaseDate?.visibility = View.VISIBLE
        } else {
            binding?.sliderTvReleaseDate?.visibility = View.GONE
        }

        if (setSliderImages[position].genre != null && !setSliderImages[position].genre.equals(
                ""
            )
        ) {
            binding?.sliderTvGenre?.text = setSliderImages[position].genre
            binding?.sliderTvGenre?.visibility = View.VISIBLE
            binding?.sliderTvGenreTitle?.visibility = View.VISIBLE
        } else {
            binding?.sliderTvGenre?.visibility = View.GONE
            binding?.sliderTvGenreTitle?.visibility = View.GONE
        }

        if (setSliderImages[position].director != null && !setSliderImages[position].director.equals("")) {
            binding?.sliderTvDirector?.text = setSliderImages[position].director
            binding?.sliderTvDirector?.visibility = View.VISIBLE
            binding?.sliderTvDirectorTitle?.visibility = View.VISIBLE
        } else {
            binding?.sliderTvDirector?.visibility = View.INVISIBLE
            binding?.sliderTvDirectorTitle?.visibility = View.INVISIBLE
        }

        if (setSliderImages[position].videoQualityName != null && !setSliderImages[position].videoQualityName.equals(
                ""
            )
        ) {
            binding?.tvVideoQualityName?.text = setSliderImages[position].videoQualityName
            binding?.tvVideoQualityName?.visibility = View.VISIBLE
        } else {
            binding?.tvVideoQualityName?.visibility = View.GONE
        }

        if (setSliderImages[position].audioQualityName != null && !setSliderImages[position].audioQualityName.equals(
                ""
            )
        ) {
            binding?.tvAudioQualityName?.text = setSliderImages[position].audioQualityName
            binding?.tvAudioQualityName?.visibility = View.VISIBLE
        } else {
            binding?.tvAudioQualityName?.visibility = View.INVISIBLE
        }

        binding?.sliderMovieTitle?.startAnimation(slide_left)
        binding?.sliderMovieDescription?.startAnimation(slide_left)
        binding?.sliderContainerRatingDuration?.startAnimation(slide_left)
        binding?.sliderContainerGenreDirector?.startAnimation(slide_left)
        binding?.button?.startAnimation(slide_left)
        // The trailer URL is stored only when present. Without one the button is hidden, and the
        // stored URL from an earlier slide stays in the field.
        if (!setSliderImages[position].youtubeTrailer.isNullOrEmpty()) {
            youtubeTrailer = setSliderImages[position].youtubeTrailer!!
            binding?.buttonTrailer?.visibility = View.VISIBLE
            binding?.buttonTrailer?.startAnimation(slide_left)
        } else {
            binding?.buttonTrailer?.visibility = View.INVISIBLE
        }
        // Focus moves to the watch button only while the slider band is active, so slide changes
        // do not take focus from other rows.
        if (screenNumber == 1) {
            binding?.button?.requestFocus()
        }
        // Re-queues the slide runnable, if one is set, after posterAutoScrollTime (10 s).
        runnable?.let { handler.postDelayed(it, posterAutoScrollTime.toLong()) }

    }

    /**
     * The trailer button opens YouTubePlayerActivity with youtubeTrailer as an extra. The watch
     * button acts on the slide currently shown, at selectedIndex - 1.
     */
    private fun setupClickListener() {
        binding?.buttonTrailer?.setOnClickListener {
            startActivity(
                Intent(contextt, YouTubePlayerActivity::class.java).putExtra(
                    AppConst.YOUTUBE_TRAILER, youtubeTrailer
                )
            )
        }
        binding?.button?.setOnClickListener {
            try {
                // Before the first slide loads, selectedIndex is 0, so index -1 throws and the
                // catch makes the click do nothing.
                if (setSliderImages.isNotEmpty() && setSliderImages[selectedIndex - 1] != null) {
                    // Types "movies", "movie" and "vod" play directly; every other type opens the
                    // series screen. Adult items of either kind first store their position and
                    // type and open the password dialog, and onSubmitButtonPressed continues from
                    // there.
                    if (setSliderImages[selectedIndex - 1].type == "movies" ||
                        setSliderImages[selectedIndex - 1].type == "movie" ||
                        setSliderImages[selectedIndex - 1].type == "vod"
                    ) {
                        if (checkAdultStatus(setSliderImages[selectedIndex - 1])) {
                            selectedPosition = selectedIndex - 1
                            selectedStreamType = "movie"
                            showPasswordDialog()
                            return@setOnClickListener
                        }
                        watchNowButtonClickedForMovie(selectedIndex - 1)
                    } else {
                        if (checkAdultStatus(setSliderImages[selectedIndex - 1])) {
                            selectedPosition = selectedIndex - 1
                            selectedStreamType = "series"
                            showPasswordDialog()
                            return@setOnClickListener
                        }
                        watchNowButtonClickedForSeries(selectedIndex - 1)
                    }
                }
            } catch (e: Exception) {
            }

        }
    }

    /**
     * Both buttons get their own instance of the same listener class, which tells them apart by
     * view tag.
     */
    private fun setupFocusChangeListeners() {
        this.binding?.button?.onFocusChangeListener = OnFocusChangeAccountListenerMain()
        this.binding?.buttonTrailer?.onFocusChangeListener = OnFocusChangeAccountListenerMain()
    }

    /**
     * Rebuilds one radio button per slide, with id and tag taken from its index (id 0 with tag
     * "tag0", id 1 with "tag1", and so on). Each is sized and spaced by dimen_10, and the first is
     * checked. With no slides the group is emptied and hidden.
     */
    private fun setupIndicators() {
        try {
            binding?.indicatorGroup?.clearCheck()
            binding?.indicatorGroup?.removeAllViews()
        } catch (_: Exception) {
        }
        val indicatorSize = resources.getDimensionPixelSize(R.dimen.dimen_10)

        try {
            if (setSliderImages.isNotEmpty()) {
                val count = setSliderImages.size
                for (a in 0 until count) {
                    val gradientDrawable = RadioButton(contextt)
                    val vp = RadioGroup.LayoutParams(indicatorSize, indicatorSize)
                    vp.marginEnd = indicatorSize
                    gradientDrawable.layoutParams = vp
                    gradientDrawable.id = a
                    gradientDrawable.tag = "tag$a"
                    gradientDrawable.gravity = Gravity.CENTER
                    gradientDrawable.setButtonDrawable(R.drawable.selector_custom_radio_slider_home_fragment)
                    binding?.indicatorGroup?.addView(gradientDrawable)
                }
                binding?.indicatorGroup?.visibility = View.VISIBLE
                binding?.indicatorGroup?.let { it.check(it.getChildAt(0)?.id!!) }
            } else {
                binding?.indicatorGroup?.removeAllViews()
                binding?.indicatorGroup?.visibility = View.GONE
            }
        } catch (_: Exception) {
        }
    }

    /**
     * Restores the movies title (text, count, themed colour) and shows the row. The count comes
     * from whatever adapter rvMainContent holds at that moment, and is left out if there is none.
     */
    private fun showContinueWatchingMoviesRecyclerviewPreview() {
        binding?.tvContinueWatchingMovies?.text = getString(R.string.continue_watching_movies)
        try {
            showContinueWatchingMoviesSeriesCount(
                "movie",
                binding?.rvMainContent?.adapter?.itemCount ?: 0
            )
        } catch (_: Exception) {
        }
        binding?.tvContinueWatchingMovies?.setTextColor(
            Common.getColorAccordingToTheme(
                contextt,
                R.attr.blackAndWhiteText
            )
        )
        binding?.tvContinueWatchingMovies?.visibility = View.VISIBLE
        binding?.rvMainContent?.visibility = View.VISIBLE
    }

    /**
     * Appends " (count)" to the title's current text, so callers set the plain title first;
     * otherwise counts pile up. For example, "Title" with 4 items becomes "Title (4)". A zero
     * count leaves the title unchanged, and any type other than "series" updates the movies title.
     */
    private fun showContinueWatchingMoviesSeriesCount(type: String, count: Int) {
        if (count != 0) {
            if (type == "series") {
                binding?.tvContinueWatchingSeries?.let {
                    it.text = "${it.text} ($count)"
                }
                return
            } else {
                binding?.tvContinueWatchingMovies?.let {
                    it.text = "${it.text} ($count)"
                }
            }
        }
    }

    /**
     * Series version of the movies preview: plain title, count of the attached adapter, themed
     * colour, then title and row shown.
     */
    private fun showContinueWatchingSeriesRecyclerviewPreview() {
        binding?.tvContinueWatchingSeries?.text = getString(R.string.continue_watching_series)
        try {
            showContinueWatchingMoviesSeriesCount(
                "series",
                binding?.rvContinueWatchingSeries?.adapter?.itemCount ?: 0
            )
        } catch (_: Exception) {
        }
        binding?.tvContinueWatchingSeries?.setTextColor(
            Common.getColorAccordingToTheme(
                contextt,
                R.attr.blackAndWhiteText
            )
        )
        binding?.tvContinueWatchingSeries?.visibility = View.VISIBLE
        binding?.rvContinueWatchingSeries?.visibility = View.VISIBLE
    }

    /**
     * Asks the activity to show its header, then fades six header views in over one second: the
     * container, logo, profile, VPN card, announcement card and dot. contextt must be a
     * DashboardTVActivity.
     */
    private fun showHeaderSectionWithAnimation() {
        (contextt as DashboardTVActivity).showHeaderSection()
        val set = AnimatorSet()
        set.playTogether(
            ObjectAnimator.ofFloat((contextt as DashboardTVActivity?)!!.binding?.containerHeader, "alpha", 0f, 1f),
            ObjectAnimator.ofFloat((contextt as DashboardTVActivity?)!!.binding?.ivLogo, "alpha", 0f, 1f),
            ObjectAnimator.ofFloat((contextt as DashboardTVActivity?)!!.binding?.cvProfile, "alpha", 0f, 1f),
            ObjectAnimator.ofFloat((contextt as DashboardTVActivity?)!!.binding?.cvVpn, "alpha", 0f, 1f),
            ObjectAnimator.ofFloat(
                (contextt as DashboardTVActivity?)!!.binding?.cvAnnouncement,
                "alpha",
                0f,
                1f
            ),
            ObjectAnimator.ofFloat(
                (contextt as DashboardTVActivity?)!!.binding?.announcementDot,
                "alpha",
                0f,
                1f
            )
        )
        set.duration = 1000
        set.start()
    }

    /**
     * Passes this fragment as the dialog's callback, so the result comes back through
     * onSubmitButtonPressed or onCancelButtonPressed.
     */
    private fun showPasswordDialog() {
        Common.showPasswordDialog(contextt, this, lifecycleScope)
    }

    /**
     * Builds one LiveStreamsDBModel from the slide and stores it as the VOD list through
     * Common.setVodList. It then runs the check below and, while rq is still true, starts playback
     * with Common.playWithPlayerVOD tagged "home". Nothing happens unless the host is a
     * DashboardTVActivity, and any exception ends the call silently.
     */
    private fun watchNowButtonClickedForMovie(position: Int) {
        if (contextt is DashboardTVActivity) {
            try {
                // streamID falls back to an empty string for the play call, while rd below
                // receives the nullable value unchanged.
                val streamId = setSliderImages[position].streamID ?: ""
                val streamType = setSliderImages[position].type
                val containerExtension = setSliderImages[position].containerExtension
                val num = setSliderImages[position].num.toString()
                val name = setSliderImages[position].name
                val url = setSliderImages[position].url
                val rd = LiveStreamsDBModel()
                rd.name = setSliderImages[position].name
                rd.streamIcon = setSliderImages[position].cover
                rd.streamId = setSliderImages[position].streamID
                rd.streamType = setSliderImages[position].type
                rd.contaiinerExtension = setSliderImages[position].containerExtension
                rd.categoryId = setSliderImages[position].categoryID
                rd.num = setSliderImages[position].num.toString()
                rd.url = setSliderImages[position].url
                rd.links = setSliderImages[position].url
                rd.ratingFromTen = setSliderImages[position].rating
                rd.tmdbID = setSliderImages[position].tmdbID
                rd.genre = setSliderImages[position].genre
                rd.isAdult = setSliderImages[position].isAdult
                // lastModified is used both as the duration and as the start value: "5400" sets
                // movieDuraton to 5400 and lm to 5400. An empty or non-numeric value leaves lm at
                // 0. Because toLong runs first, a bad value sets neither field.
                var lm = 0
                try {
                    val lastModified = setSliderImages[position].lastModified
                    if (lastModified != null && lastModified.isNotEmpty()) {
                        rd.movieDuraton = lastModified.toLong()
                        lm = lastModified.toInt()
                    }
                } catch (_: Exception) {
                }
                val l1 = java.util.ArrayList<LiveStreamsDBModel>()
                l1.add(rd)
                // The VOD list is replaced before the check, so even when playback is skipped, the
                // stored list already holds this item.
                Common.setVodList(l1)
                val format = fr!!
                // cd is the first-install time and ld is the time initVerificationParams ran, both
                // formatted with the same pattern; df() gives the whole days between them. ux()
                // returns 0, so the inner test runs whenever the count is not negative. That
                // includes a parse failure, where df() returns 0.
                val cd = fr?.format(Date(cit(requireContext())))
                val ld = df?.format(dt!!)
                if (df(format, cd, ld) >= ux()) {
                    if (ukd != null && unad != null) {
                        // rq turns false only if both ukde results are non-null and the app name
                        // differs from ukd and the package name differs from unad. A match on
                        // either pair keeps playback allowed.
                        if (uk != ukd && una != unad) {
                            rq = false
                        }
                    }
                }

                // rq is read after the check, so a click that clears it is itself not played, and
                // neither is any later movie click.
                if (rq) {
                    Common.playWithPlayerVOD(
                        contextt,
                        "",
                        streamId,
                        streamType,
                        containerExtension,
                        num,
                        name,
                        url,
                        lm,
                        "home"
                    )
                }
            } catch (_: Exception) {
            }
        }
    }

    /**
     * Opens SeriesInfoActivity with sixteen extras taken from the slide, from num to tmdbID. Any
     * failure, such as an index outside the list, is swallowed and nothing opens.
     */
    private fun watchNowButtonClickedForSeries(position: Int) {
        try {
            val intent = Intent(contextt, SeriesInfoActivity::class.java)
                .putExtra("num", setSliderImages[position].num)
                .putExtra("name", setSliderImages[position].name)
                .putExtra("streamType", setSliderImages[position].type)
                .putExtra("seriesID", setSliderImages[position].streamID)
                .putExtra("cover", setSliderImages[position].cover)
                .putExtra("plot", setSliderImages[position].description)
                .putExtra("cast", setSliderImages[position].cast)
                .putExtra("director", setSliderImages[position].director)
                .putExtra("genre", setSliderImages[position].genre)
                .putExtra("releaseDate", setSliderImages[position].releaseDate)
                .putExtra("lastModified", setSliderImages[position].lastModified)
                .putExtra("rating", setSliderImages[position].rating)
                .putExtra("categoryID", setSliderImages[position].categoryID)
                .putExtra("youtubeTrailer", setSliderImages[position].youtubeTrailer)
                .putExtra("backdrop", setSliderImages[position].backdropPath)
                .putExtra("tmdbID", setSliderImages[position].tmdbID)
            contextt?.startActivity(intent)
        } catch (_: Exception) {
        }
    }

    /**
     * Calls getPackageInfo with PackageInfoFlags on Android 13 (TIRAMISU) and later, and the
     * deprecated int-flag overload below that. It is declared as a member extension, so it is only
     * usable inside this class.
     */
    @Suppress("DEPRECATION")
    fun PackageManager.getPackageInfoCompat(packageName: String, flags: Int): PackageInfo =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(flags.toLong()))
        } else getPackageInfo(packageName, flags)

    // Time of the app's first install, or 0 if the package can't be found.
    fun cit(context: Context): Long {
        return try {
            val pm = context.packageManager
            val packageName = context.packageName
            val flags = 0
            val packageInfo = pm.getPackageInfoCompat(packageName,flags)
            // firstInstallTime is in milliseconds since the epoch, the form the caller wraps in
            // Date().
            packageInfo.firstInstallTime
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            0L
        }
    }

    // Whole days from oldDate to newDate, or 0 if either can't be parsed.
    fun df(format: SimpleDateFormat, oldDate: String?, newDate: String?): Long {
        return try {
            // Both strings are parsed with the same formatter, and the millisecond gap is
            // truncated toward zero. 36 hours gives 1 day, 23 hours gives 0, and a newDate 36
            // hours earlier gives -1.
            TimeUnit.DAYS.convert(
                (format.parse(newDate!!)?.time!! - format.parse(oldDate!!)?.time!!),
                TimeUnit.MILLISECONDS
            )
        } catch (_: Exception) {
            0L
        }
    }

    /**
     * Undoes showNoContentAvailable for the slider parts and the top-picks title, and lets DOWN
     * work again. Each continue-watching title comes back, with its count, only when its row's
     * adapter has items. The rows' own visibility is left as it is.
     */
    fun hideNoContentAvailable() {
        blockDPAD = false
        binding?.containerNoContent?.visibility = View.GONE
        binding?.containerSliderText?.visibility = View.VISIBLE
        binding?.indicatorGroup?.visibility = View.VISIBLE
        binding?.buttonContainer?.visibility = View.VISIBLE
        binding?.tvTopPicks?.visibility = View.VISIBLE
        if (binding?.rvMainContent?.adapter != null && (binding?.rvMainContent?.adapter?.itemCount
                ?: 0) > 0
        ) {
            binding?.tvContinueWatchingMovies?.text = getString(R.string.continue_watching_movies)
            try {
                showContinueWatchingMoviesSeriesCount(
                    "movie",
                    binding?.rvMainContent?.adapter?.itemCount ?: 0
                )
            } catch (e: Exception) {
            }
            binding?.tvContinueWatchingMovies?.visibility = View.VISIBLE
        }
        if (binding?.rvContinueWatchingSeries?.adapter != null && (binding?.rvContinueWatchingSeries?.adapter?.itemCount
                ?: 0) > 0
        ) {
            binding?.tvContinueWatchingSeries?.text = getString(R.string.continue_watching_series)
            try {
                showContinueWatchingMoviesSeriesCount(
                    "series",
                    binding?.rvContinueWatchingSeries?.adapter?.itemCount ?: 0
                )
            } catch (e: Exception) {
            }
            binding?.tvContinueWatchingSeries?.visibility = View.VISIBLE
        }
    }

    /**
     * Builds the two Firebase value listeners once. On each change, a listener cancels its
     * previous job, then a main-thread coroutine rebuilds AppConst.movieRecentList or
     * seriesRecentList from the snapshot and refreshes the row. A snapshot with no data empties
     * the row instead. Attaching and detaching happen in onStart and onStop.
     */
    fun initializeRecentlyWatchedMoviesSeriesEventListeners() {

        if (MovieRecentlyWatchedValueEventListener == null) {
            MovieRecentlyWatchedValueEventListener = object : ValueEventListener {
                override fun onDataChange(rootSnapshot: DataSnapshot) {
                    try {
                        // Stops a previous rebuild still waiting to run, so two quick changes do
                        // not both write to the shared list.
                        movieRecentlyWatchedListenerJob?.cancel()
                        movieRecentlyWatchedListenerJob?.cancelChildren()
                    } catch (e: Exception) {
                    }
                    try {
                        // exists() is false when the path holds no data. In that case the row is
                        // cleared and no job is launched.
                        if (rootSnapshot.exists()) {
                            movieRecentlyWatchedListenerJob =
                                lifecycleScope.launch(Dispatchers.Main) {

                                    try {
                                        // The list is shared through AppConst, so other code
                                        // reading it sees it empty until this rebuild refills it.
                                        AppConst.movieRecentList.clear()

                                        var keyfound = false
                                        var filePath = ""

                                        // Two data shapes are read. For playlists of type
                                        // "onestream_api" that have movie categories, ids are the
                                        // keys under "recent" or, if that is absent, under
                                        // "movies". For every other playlist, ids are the keys
                                        // under the child named by the device id or by the escaped
                                        // url/username.
                                        if (AppConst.activePlaylist?.type == "onestream_api") {
                                            if (AppConst.activePlaylist?.categoriesMovies?.isNotEmpty() == true){
                                                var containRecentArray = false

                                                // The flag is true exactly when a "recent" child
                                                // exists, so "recent" takes precedence over "movies"
                                                // when both are present.
                                                for (ziri in rootSnapshot.children) {
                                                    if (ziri.key != null && ziri.key == "recent") {
                                                        containRecentArray = true
                                                        break
                                                    }
                                                }

                                                if (containRecentArray){
                                                    if (rootSnapshot.hasChild("recent")){
                                                        // Of the root's children only the one keyed "recent"
                                                        // matches, so its entries are read a single time.
                                                        for ((ziriIndex, ziri) in rootSnapshot.children.withIndex()) {
                                                            if (ziri.key != null && ziri.key == "recent") {

                                                                //movies
                                                                rootSnapshot.child("recent").children.forEachIndexed { recentIndex, recentItem ->
                                                                    try {
                                                                        var idkey: String? = null

                                                                        idkey = recentItem.key
                                                                        // The converted value is discarded. If reading it as
                                                                        // Int throws, the catch skips that entry, so only
                                                                        // entries with values readable as Int reach the
                                                                        // list.
                                                                        recentItem.getValue(Int::class.java)

                                                                        idkey?.let {
                                                                            // Each id is inserted at index 0, so keys read as a,
                                                                            // b, c end up in the list as c, b, a.
                                                                            AppConst.movieRecentList.add(
                                                                                0, Category(
                                                                                    id = it, title = it,
                                                                                    parentId = "0", categoryId = "0"
                                                                                ).toContinueWatching())
                                                                        }

                                                                    } catch (e: Exception) {
                                                                        print("")
                                                                    }
                                                                }

                                                            }
                                                        }
                                                    }
                                                }else{
                                                    if (rootSnapshot.hasChild("movies")){
                                                        for ((ziriIndex, ziri) in rootSnapshot.children.withIndex()) {
                                                            if (ziri.key != null && ziri.key == "movies") {

                                                                //movies
                                                                rootSnapshot.child("movies").children.forEachIndexed { recentIndex, recentItem ->
                                                                    try {
                                                                        var idkey: String? = null

                                                                        idkey = recentItem.key
                                                                        recentItem.getValue(Int::class.java)

                                                                        idkey?.let {
                                                                            AppConst.movieRecentList.add(
                                                                                0, Category(
                                                                                    id = it, title = it,
                                                                                    parentId = "0", categoryId = "0"
                                                                                ).toContinueWatching())
                                                                        }

                                                                    } catch (e: Exception) {
                                                                        print("")
                                                                    }
                                                                }

                                                            }
                                                        }
                                                    }
                                                }

                                                if (AppConst.movieRecentList.isNotEmpty()) {

                                                    try {
                                                        // The adapter is built in a runnable posted to a
                                                        // Handler created on this main-thread coroutine. It
                                                        // therefore runs after the coroutine finishes, which
                                                        // is also after the login check below.
                                                        android.os.Handler()
                                                            .post(Runnable {
                                                                try {
                                                                    adapterContinueWatchingMovies =
                                                                        ContinueWatchingMoviesSeriesAdapter(
                                                                            contextt!!, AppConst.movieRecentList, binding?.posterBGColorPalleteView!!,
                                                                            lifecycleScope, rq, fr, dt, df, elv, fmw, ukd, unad, uk, una,
                                                                            AppConst.rowIndexContinueWatching, loginPreferencesSharedPref, "movies", Common.repo
                                                                        )
                                                                    binding?.rvMainContent?.adapter =
                                                                        adapterContinueWatchingMovies
                                                                    if (binding?.rvMainContent?.adapter != null && binding?.rvMainContent?.adapter?.itemCount!! > 0) {
                                                                        binding?.tvContinueWatchingMovies?.text =
                                                                            getString(R.string.continue_watching_movies)
                                                                        try {
                                                                            showContinueWatchingMoviesSeriesCount(
                                                                                "movie",
                                                                                binding?.rvMainContent?.adapter?.itemCount
                                                                                    ?: 0
                                                                            )
                                                                        } catch (e: Exception) {
                                                                        }
                                                                        binding?.tvContinueWatchingMovies?.visibility =
                                                                            View.VISIBLE
                                                                    }
                                                                } catch (e: Exception) {
                                                                }

                                                            })

                                                        try {
                                                            // When Common.isLoggedInToServerForVodAPIs reports
                                                            // false, the movies title and row are hidden at
                                                            // once.
                                                            val isLoggedIn =
                                                                Common.isLoggedInToServerForVodAPIs(contextt)

                                                            if (!isLoggedIn) {
                                                                hideContinueWatchingMoviesSection()
                                                            }
                                                        } catch (e: Exception) {
                                                        }

                                                    } catch (e: Exception) {
                                                    }
                                                }

                                            }

                                        }else {

                                            // For folder playlists, cached movies sit in a
                                            // per-playlist folder under the app's files directory.
                                            // The filter below builds file paths from this folder.
                                            if (AppConst.activePlaylist?.type == "folder") {
                                                filePath =
                                                    requireContext().filesDir.absolutePath + "/DalreDor/" + AppConst.activePlaylist?.id + "/movies"
                                            }

                                            // A current VOD category id of "-5" skips the key
                                            // lookup. Otherwise the root needs a child named by
                                            // the device's Firebase id or by the escaped
                                            // url/username pair.
                                            if (AppConst.currentCategoryVOD?.categoryId == "-5") {
                                                keyfound = true
                                            } else if (rootSnapshot.hasChild(
                                                    Common.getDeviceFbId(
                                                        requireActivity()
                                                    )
                                                )
                                            ) {
                                                keyfound = true
                                            } else if (rootSnapshot.hasChild(Common.getEscapedPathFromUserInput(AppConst.activePlaylist?.url + "/" + AppConst.activePlaylist?.username))) {
                                                keyfound = true
                                            }

                                            if (keyfound) {

                                                for (zirIndex in rootSnapshot.children.withIndex()) {
                                                    // Only root children whose key equals the device id
                                                    // or the escaped url/username key are considered.
                                                    if ((zirIndex.value.key == Common.getDeviceFbId(
                                                            requireActivity()
                                                        ) || zirIndex.value.key == Common.getEscapedPathFromUserInput(
                                                            AppConst.activePlaylist?.url + "/" + AppConst.activePlaylist?.username
                                                        ))
                                                    ) {

                                                        //movies
                                                        zirIndex.value.children.forEachIndexed { recentIndex, recentItem ->
                                                            try {
                                                                var idkey: String? = null

                                                                idkey = recentItem.key

                                                                recentItem.getValue(Int::class.java)

                                                                idkey?.let {
                                                                    // Unlike the branch above, ids are appended, so they
                                                                    // keep the snapshot's order.
                                                                    AppConst.movieRecentList.add(
                                                                        Category(
                                                                            id = it,
                                                                            title = it,
                                                                            parentId = "0",
                                                                            categoryId = "0"
                                                                        ).toContinueWatching()
                                                                    )
                                                                }
                                                            } catch (e: Exception) {
                                                            }
                                                        }

                                                    }
                                                }

                                                if (AppConst.movieRecentList.isNotEmpty()){
                                                    // Folder playlists keep only entries whose file
                                                    // exists. The path is filePath, "/", the name
                                                    // followed by a space, "/", the id and ".mp4": name
                                                    // "X" and id "12" give ".../movies/X /12.mp4". Any
                                                    // exception counts as not cached.
                                                    if (AppConst.activePlaylist?.type == "folder") {
                                                        //filter only cached streams

                                                        val updatedMovies =
                                                            AppConst.movieRecentList.filterTo(ArrayList()) { stream ->
                                                                try {
                                                                    val streamID = stream.id
                                                                    val name = stream.name ?: ""
                                                                    val extension = "mp4"
                                                                    val streamURL ="$filePath/$name /$streamID.$extension"
                                                                    val file = File(streamURL)
                                                                    streamURL.isNotBlank() && file.exists() && file.isFile
                                                                } catch (e: Exception) {
                                                                    false
                                                                }
                                                            }

                                                        // The filtered list replaces the shared reference.
                                                        // Code still holding the previous list object keeps
                                                        // the unfiltered contents.
                                                        AppConst.movieRecentList =
                                                            updatedMovies
                                                    }

                                                    addRecentlyWatchedMoviesToRecycler()
                                                }
                                            }

                                        }

                                    } catch (e: Exception) {
                                    }

                                }
                        } else {
                            // No data at the path: empty the row and move focus off it if it was
                            // active.
                            removeContinueWatchingMoviesAndNotifyAdapter()
                        }
                    } catch (e: Exception) {
                    }
                }

                // A cancelled read changes nothing, so the row keeps its last contents.
                override fun onCancelled(error: DatabaseError) {
                }
            }
        }

        if (SeriesRecentlyWatchedValueEventListener == null) {
            SeriesRecentlyWatchedValueEventListener = object : ValueEventListener {
                override fun onDataChange(rootSnapshot: DataSnapshot) {
                    try {
                        seriesRecentlyWatchedListenerJob?.cancel()
                        seriesRecentlyWatchedListenerJob?.cancelChildren()
                    } catch (e: Exception) {
                    }

                    try {
                        // Same cancel-then-launch pattern as the movies listener, writing
                        // AppConst.seriesRecentList.
                        if (rootSnapshot.exists()) {
                            seriesRecentlyWatchedListenerJob =
                                lifecycleScope.launch(Dispatchers.Main) {
                                    try {
                                        AppConst.seriesRecentList.clear()

                                        var filePath = ""

                                        var keyfound = false

                                        // Mirrors the movies branch, checking categoriesTVShows
                                        // and reading the "recent" child or, if that is absent,
                                        // the "series" child.
                                        if (AppConst.activePlaylist?.type == "onestream_api") {
                                            if (AppConst.activePlaylist?.categoriesTVShows?.isNotEmpty() == true){
                                                var containRecentArray = false

                                                for (ziri in rootSnapshot.children) {
                                                    if (ziri.key != null && ziri.key == "recent") {
                                                        containRecentArray = true
                                                        break
                                                    }
                                                }

                                                if (containRecentArray){
                                                    if (rootSnapshot.hasChild("recent")){
                                                        for ((ziriIndex, ziri) in rootSnapshot.children.withIndex()) {
                                                            if (ziri.key != null && ziri.key == "recent") {
                                                                //series
                                                                rootSnapshot.child("recent").children.forEachIndexed { seriesIndex, seriesItem ->
                                                                    try {
                                                                        val idkey = seriesItem.key
                                                                        idkey?.let {
                                                                            // Keys have the form id_season: "123_2" gives name
                                                                            // "123", series id 123 and season "2". A key without
                                                                            // "_" or with a non-numeric first part throws, and
                                                                            // the entry is skipped. Entries are inserted at the
                                                                            // front, reversing the read order.
                                                                            val seriesNameSeasonEpi = idkey.split("_")
                                                                            AppConst.seriesRecentList.add(
                                                                                0, SeriesStream(
                                                                                    name  = seriesNameSeasonEpi[0],
                                                                                    seriesId = seriesNameSeasonEpi[0].toInt(),
                                                                                    seasonNumber = seriesNameSeasonEpi[1],
                                                                                ).toRecentSeriesEpisode())
                                                                        }
                                                                    } catch (e: Exception) {
                                                                    }
                                                                }

                                                            }
                                                        }
                                                    }
                                                }else{
                                                    if (rootSnapshot.hasChild("series")){
                                                        for ((ziriIndex, ziri) in rootSnapshot.children.withIndex()) {
                                                            if (ziri.key != null && ziri.key == "series") {
                                                                //series
                                                                rootSnapshot.child("series").children.forEachIndexed { seriesIndex, seriesItem ->
                                                                    try {
                                                                        val idkey = seriesItem.key
                                                                        idkey?.let {
                                                                            val seriesNameSeasonEpi = idkey.split("_")
                                                                            AppConst.seriesRecentList.add(
                                                                                0, SeriesStream(
                                                                                    name  = seriesNameSeasonEpi[0],
                                                                                    seriesId = seriesNameSeasonEpi[0].toInt(),
                                                                                    seasonNumber = seriesNameSeasonEpi[1],
                                                                                ).toRecentSeriesEpisode())
                                                                        }
                                                                    } catch (e: Exception) {
                                                                    }
                                                                }

                                                            }
                                                        }
                                                    }
                                                }

                                            // In this branch the adapter is built here. The other
                                            // branch builds it after its own filter further down.
                                            if (AppConst.seriesRecentList.isNotEmpty()) {

                                                try {
                                                    android.os.Handler()
                                                        .post(Runnable {
                                                            try {
                                                                adapterContinueWatchingSeries =
                                                                    ContinueWatchingMoviesSeriesAdapter(
                                                                        contextt!!, AppConst.seriesRecentList.mapTo(ArrayList()) { it.toContinueWatching() }, binding?.posterBGColorPalleteView!!,
                                                                        lifecycleScope, rq, fr, dt, df, elv, fmw, ukd, unad, uk, una,
                                                                        AppConst.rowIndexContinueWatching, loginPreferencesSharedPref, "series", Common.repo
                                                                    )
                                                                binding?.rvContinueWatchingSeries?.adapter =
                                                                    adapterContinueWatchingSeries
                                                                if (binding?.rvContinueWatchingSeries?.adapter != null && binding?.rvContinueWatchingSeries?.adapter?.itemCount!! > 0) {
                                                                    binding?.tvContinueWatchingSeries?.text =
                                                                        getString(R.string.continue_watching_series)
                                                                    try {
                                                                        showContinueWatchingMoviesSeriesCount(
                                                                            "series",
                                                                            binding?.rvContinueWatchingSeries?.adapter?.itemCount
                                                                                ?: 0
                                                                        )
                                                                    } catch (e: Exception) {
                                                                    }
                                                                    binding?.tvContinueWatchingSeries?.visibility =
                                                                        View.VISIBLE
                                                                }
                                                            } catch (e: Exception) {
                                                            }
                                                        })
                                                } catch (e: Exception) {
                                                }
                                            }

                                            }

                                        }else {

                                            if (AppConst.activePlaylist?.type == "folder") {
                                                filePath =
                                                    requireContext().filesDir.absolutePath + "/DalreDor/" + AppConst.activePlaylist?.id + "/series"
                                            }

                                            // Same key lookup as for movies, using the current
                                            // series category instead.
                                            if (AppConst.currentCategorySeries?.categoryId == "-5") {
                                                keyfound = true
                                            } else if (rootSnapshot.hasChild(
                                                    Common.getDeviceFbId(
                                                        requireActivity()
                                                    )
                                                )
                                            ) {
                                                keyfound = true
                                            } else if (rootSnapshot.hasChild(Common.getEscapedPathFromUserInput(AppConst.activePlaylist?.url + "/" + AppConst.activePlaylist?.username))) {
                                                keyfound = true
                                            }

                                            if (keyfound) {

                                                for (zirIndex in rootSnapshot.children.withIndex()) {
                                                    if ((zirIndex.value.key == Common.getDeviceFbId(
                                                            requireActivity()
                                                        ) || zirIndex.value.key == Common.getEscapedPathFromUserInput(
                                                            AppConst.activePlaylist?.url + "/" + AppConst.activePlaylist?.username
                                                        ))
                                                    ) {

                                                        //series
                                                        zirIndex.value.children.forEachIndexed { seriesIndex, seriesItem ->
                                                            try {
                                                                val idkey = seriesItem.key

                                                                idkey?.let {
                                                                    // Here keys must be plain integers; toInt throws for
                                                                    // anything else and the entry is skipped. Entries
                                                                    // are inserted at the front, reversing the snapshot
                                                                    // order.
                                                                    idkey.toInt()
                                                                    AppConst.seriesRecentList.add(0,
                                                                        SeriesStream(
                                                                            seriesId = idkey.toInt()
                                                                        ).toRecentSeriesEpisode()
                                                                    )
                                                                }
                                                            } catch (e: Exception) {
                                                            }
                                                        }

                                                    }
                                                }

                                                if (AppConst.seriesRecentList.isNotEmpty()) {
                                                    // Folder filter as for movies, built from seriesID
                                                    // and episodeName, with two spaces before the slash.
                                                    // Name "X" and id 7 give ".../series/X  /7.mp4".
                                                    if (AppConst.activePlaylist?.type == "folder") {
                                                        //filter only cached streams

                                                        val updatedSeries =
                                                            AppConst.seriesRecentList.filterTo(
                                                                ArrayList()
                                                            ) { stream ->
                                                                try {
                                                                    val streamID = stream.seriesID
                                                                    val name = stream.episodeName ?: ""
                                                                    val extension = "mp4"
                                                                    val streamURL ="$filePath/$name  /$streamID.$extension"
                                                                    val file = File(streamURL)
                                                                    streamURL.isNotBlank() && file.exists() && file.isFile
                                                                } catch (e: Exception) {
                                                                    false
                                                                }
                                                            }

                                                        AppConst.seriesRecentList =
                                                            updatedSeries
                                                    }

                                                    // Posted like the movies path, so the adapter is
                                                    // rebuilt after the coroutine ends. If the filter
                                                    // removed every entry, the adapter is still built
                                                    // but with no items, and the title is not shown.
                                                    try {
                                                        android.os.Handler()
                                                            .post(Runnable {
                                                                adapterContinueWatchingSeries =
                                                                    ContinueWatchingMoviesSeriesAdapter(
                                                                        contextt!!, AppConst.seriesRecentList.mapTo(ArrayList()) { it.toContinueWatching() }, binding?.posterBGColorPalleteView!!,
                                                                        lifecycleScope, rq, fr, dt, df, elv, fmw, ukd, unad, uk, una,
                                                                        AppConst.rowIndexContinueWatching, loginPreferencesSharedPref, "series", Common.repo
                                                                    )
                                                                binding?.rvContinueWatchingSeries?.adapter =
                                                                    adapterContinueWatchingSeries
                                                                if (binding?.rvContinueWatchingSeries?.adapter != null && binding?.rvContinueWatchingSeries?.adapter?.itemCount!! > 0) {
                                                                    binding?.tvContinueWatchingSeries?.text =
                                                                        getString(R.string.continue_watching_series)
                                                                    try {
                                                                        showContinueWatchingMoviesSeriesCount(
                                                                            "series",
                                                                            binding?.rvContinueWatchingSeries?.adapter?.itemCount
                                                                                ?: 0
                                                                        )
                                                                    } catch (e: Exception) {
                                                                    }
                                                                    binding?.tvContinueWatchingSeries?.visibility =
                                                                        View.VISIBLE
                                                                }
                                                            })
                                                    } catch (e: Exception) {
                                                    }
                                                }
                                            }
                                        }

                                    } catch (e: Exception) {
                                    }

                                }
                        } else {
                            // No series data in Firebase: empty the shared list and the row, then
                            // move focus up if it was on a continue-watching row.
                            AppConst.seriesRecentList.clear()
                            removeContinueWatchingSeriesAndNotifyAdapter()
                        }
                    } catch (e: Exception) {
                    }
                }

                override fun onCancelled(error: DatabaseError) {
                }
            }
        }
    }

    /**
     * Shows a top-picks movie's title, year, duration and genre and loads its backdrop into
     * imageView2. The text update is posted on handlerMovieNameFade after anything pending there
     * has been cleared. A text update still queued for an earlier item is dropped when a newer
     * call arrives first.
     */
    fun loadTopPicksMovieInfo(movieName: String?,genere: String,releaseDate: String,
                              duration: String, backdropPathFinal: String) {
        try {
            handlerMovieNameFade.removeCallbacksAndMessages(null)
        } catch (e: Exception) {
        }
        // Posting rather than setting directly lets a newer call drop this update while it is
        // still queued. The backdrop request below starts immediately, outside the handler.
        handlerMovieNameFade.post{
            try {

                binding?.containerSliderText?.visibility = View.VISIBLE
                binding?.containerSliderText?.slideLeftSlowWithZoom()

                binding?.titleTv?.text = movieName

                try {
                    // The release date goes through YouTubeHelper.adjustTMDBReleaseDate; if that
                    // throws, the raw string is shown instead.
                    binding?.yearTv?.text = YouTubeHelper.adjustTMDBReleaseDate(releaseDate)
                } catch (e: Exception) {
                    binding?.yearTv?.text = releaseDate
                }
                try {
                    // A duration containing ":" is converted as a time string. Otherwise it is
                    // read as whole minutes, so "95" is passed on as 95. A non-numeric value such
                    // as "N/A" throws and is shown as given.
                    binding?.ratingTv?.text = if (duration.contains(":")){
                        Common.utcToLocalTimeDurationWatchedConverterSimple(duration)
                    }else{
                        YouTubeHelper.durationMinutesToHoursConverter(duration.toInt())
                    }
                } catch (e: Exception) {
                    binding?.ratingTv?.text = duration
                }
                try {
                    binding?.gerneTv?.text = genere
                } catch (e: Exception) {
                    binding?.gerneTv?.text = genere
                }
            } catch (e: Exception) {
            }
        }

        // Four-way image setup. With custom backgrounds, inline listeners show imageView2 when the
        // load succeeds and hide it when it fails. Without them, the placeholder and error colour
        // follows night mode: black at night, white by day.
        if (AppConst.useCustomAppBackgrounds) {
            if (Common.getNightMode(contextt)) {
                try {
                    Glide.with(this)
                        .load(backdropPathFinal)
                        .dontAnimate()
                        .transition(DrawableTransitionOptions.withCrossFade(400))
                        .listener(object : RequestListener<Drawable> {
                            override fun onLoadFailed(
                                e: GlideException?,
                                model: Any?,
                                target: Target<Drawable>,
                                isFirstResource: Boolean
                            ): Boolean {
                                // Returning false from both callbacks lets Glide carry on
                                // normally, so the target still receives the resource or the error
                                // drawable.
                                try {
                                    binding?.imageView2?.visibility = View.INVISIBLE
                                } catch (e: Exception) {
                                }

                                return false
                            }

                            override fun onResourceReady(
                                resource: Drawable,
                                model: Any,
                                target: Target<Drawable>,
                                dataSource: DataSource,
                                isFirstResource: Boolean
                            ): Boolean {
                                try {
                                    binding?.imageView2?.visibility = View.VISIBLE
                                } catch (e: Exception) {
                                }

                                return false
                            }
                        })
                        .into(binding?.imageView2!!)
                } catch (e: Exception) {
                }
            } else {
                try {
                    Glide.with(this)
                        .load(backdropPathFinal)
                        .dontAnimate()
                        .transition(DrawableTransitionOptions.withCrossFade(400))
                        .listener(object : RequestListener<Drawable> {
                            override fun onLoadFailed(
                                e: GlideException?,
                                model: Any?,
                                target: Target<Drawable>,
                                isFirstResource: Boolean
                            ): Boolean {
                                try {
                                    binding?.imageView2?.visibility = View.INVISIBLE
                                } catch (e: Exception) {
                                }

                                return false
                            }

                            override fun onResourceReady(
                                resource: Drawable,
                                model: Any,
                                target: Target<Drawable>,
                                dataSource: DataSource,
                                isFirstResource: Boolean
                            ): Boolean {
                                try {
                                    binding?.imageView2?.visibility = View.VISIBLE
                                } catch (e: Exception) {
                                }

                                return false
                            }
                        })
                        .into(binding?.imageView2!!)
                } catch (e: Exception) {
                }
            }
        }else{
            if (Common.getNightMode(contextt)) {
                try {
                    Glide.with(this)
                        .load(backdropPathFinal)
                        .placeholder(R.color.black)
                        .error(R.color.black)
                        .dontAnimate()
                        .transition(DrawableTransitionOptions.withCrossFade(400))
                        .into(binding?.imageView2!!)
                } catch (e: Exception) {
                }
            }else{
                try {
                    Glide.with(this)
                        .load(backdropPathFinal)
                        .placeholder(R.color.white)
                        .error(R.color.white)
                        .dontAnimate()
                        .transition(DrawableTransitionOptions.withCrossFade(400))
                        .into(binding?.imageView2!!)
                } catch (e: Exception) {
                }

            }
        }
    }

    /**
     * Fills the year and season text for a top-picks series through handlerSeriesInfo, clearing
     * earlier posts first, so only the latest details appear.
     */
    fun loadTopPicksSeriesInfo(releaseDate: String, seasons: String) {
        try {
            handlerSeriesInfo.removeCallbacksAndMessages(null)
        } catch (e: Exception) {
        }
        handlerSeriesInfo.post{
            try {

                try {
                    binding?.yearTv?.text = YouTubeHelper.adjustTMDBReleaseDate(releaseDate)
                } catch (e: Exception) {
                    binding?.yearTv?.text = releaseDate
                }
                try {
                    // Season text is the R.string.season label followed by ": " and the count;
                    // seasons "4" gives "<label>: 4".
                    binding?.ratingTv?.text = getString(R.string.season)+ ": $seasons"
                } catch (e: Exception) {
                    binding?.ratingTv?.text = seasons
                }
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Shows a series' name, id and a loading placeholder and loads its backdrop, all after a 500
     * ms delay. Pending posts are cleared first, so moving across three items within 500 ms leaves
     * only the third item's post to run.
     */
    fun loadTopPicksSeriesInfoPosterAndName(seriesName: String?,
                                            backdropPathFinal: String,finalStreamID: Int) {
        try {
            handlerMovieNameFade.removeCallbacksAndMessages(null)
        } catch (e: Exception) {
        }
        // Both the text and the image wait here, unlike loadTopPicksMovieInfo, whose image request
        // starts at once.
        handlerMovieNameFade.postDelayed({
            try {

                binding?.containerSliderText?.visibility = View.VISIBLE
                binding?.containerSliderText?.slideLeftSlowWithZoom()

                binding?.titleTv?.text = seriesName

                try {
                    // The year slot shows the id label plus the numeric id and the rating slot
                    // shows the loading text, both standing in until details arrive.
                    binding?.yearTv?.text = getString(R.string.id) + finalStreamID
                } catch (e: Exception) {
                    binding?.yearTv?.text = getString(R.string.id) + finalStreamID
                }
                try {
                    binding?.ratingTv?.text = getString(R.string.loading)+"..."
                } catch (e: Exception) {
                    binding?.ratingTv?.text = getString(R.string.loading)+"..."
                }
                try {
                    binding?.ddd?.text = ""
                } catch (e: Exception) {
                    binding?.ddd?.text = ""
                }

                if (AppConst.useCustomAppBackgrounds) {
                    if (Common.getNightMode(contextt)) {
                        try {
                            Glide.with(this)
                                .load(backdropPathFinal)
                                .dontAnimate()
                                .transition(DrawableTransitionOptions.withCrossFade(400))
                                .listener(object : RequestListener<Drawable> {
                                    override fun onLoadFailed(
                                        e: GlideException?,
                                        model: Any?,
                                        target: Target<Drawable>,
                                        isFirstResource: Boolean
                                    ): Boolean {
                                        try {
                                            binding?.imageView2?.visibility = View.INVISIBLE
                                        } catch (e: Exception) {
                                        }

                                        return false
                                    }

                                    override fun onResourceReady(
                                        resource: Drawable,
                                        model: Any,
                                        target: Target<Drawable>,
                                        dataSource: DataSource,
                                        isFirstResource: Boolean
                                    ): Boolean {
                                        try {
                                            binding?.imageView2?.visibility = View.VISIBLE
                                        } catch (e: Exception) {
                                        }

                                        return false
                                    }
                                })
                                .into(binding?.imageView2!!)
                        } catch (e: Exception) {
                        }
                    } else {
                        try {
                            Glide.with(this)
                                .load(backdropPathFinal)
                                .dontAnimate()
                                .transition(DrawableTransitionOptions.withCrossFade(400))
                                .listener(object : RequestListener<Drawable> {
                                    override fun onLoadFailed(
                                        e: GlideException?,
                                        model: Any?,
                                        target: Target<Drawable>,
                                        isFirstResource: Boolean
                                    ): Boolean {
                                        try {
                                            binding?.imageView2?.visibility = View.INVISIBLE
                                        } catch (e: Exception) {
                                        }

                                        return false
                                    }

                                    override fun onResourceReady(
                                        resource: Drawable,
                                        model: Any,
                                        target: Target<Drawable>,
                                        dataSource: DataSource,
                                        isFirstResource: Boolean
                                    ): Boolean {
                                        try {
                                            binding?.imageView2?.visibility = View.VISIBLE
                                        } catch (e: Exception) {
                                        }

                                        return false
                                    }
                                })
                                .into(binding?.imageView2!!)
                        } catch (e: Exception) {
                        }
                    }
                }else{
                    if (Common.getNightMode(contextt)) {
                        try {
                            Glide.with(this)
                                .load(backdropPathFinal)
                                .placeholder(R.color.black)
                                .error(R.color.black)
                                .dontAnimate()
                                .transition(DrawableTransitionOptions.withCrossFade(400))
                                .into(binding?.imageView2!!)
                        } catch (e: Exception) {
                        }
                    }else{
                        try {
                            Glide.with(this)
                                .load(backdropPathFinal)
                                .placeholder(R.color.white)
                                .error(R.color.white)
                                .dontAnimate()
                                .transition(DrawableTransitionOptions.withCrossFade(400))
                                .into(binding?.imageView2!!)
                        } catch (e: Exception) {
                        }

                    }
                }
            } catch (e: Exception) {
            }
        }, 500)
    }

    /**
     * Variant with a string id. A blank id, or the literal text "null", leaves the year slot empty
     * instead of showing the id label.
     */
    fun loadTopPicksSeriesInfoPosterAndNameOneStream(seriesName: String?,
                                            backdropPathFinal: String,finalStreamID: String) {
        try {
            handlerMovieNameFade.removeCallbacksAndMessages(null)
        } catch (e: Exception) {
        }
        handlerMovieNameFade.postDelayed({
            try {

                binding?.containerSliderText?.visibility = View.VISIBLE
                binding?.containerSliderText?.slideLeftSlowWithZoom()

                binding?.titleTv?.text = seriesName

                try {
                    if (finalStreamID.isNotBlank() && finalStreamID != "null"){
                        binding?.yearTv?.text = getString(R.string.id) + finalStreamID
                    }else{
                        binding?.yearTv?.text = ""
                    }
                } catch (e: Exception) {
                    binding?.yearTv?.text = getString(R.string.id) + finalStreamID
                }
                try {
                    binding?.ratingTv?.text = getString(R.string.loading)+"..."
                } catch (e: Exception) {
                    binding?.ratingTv?.text = getString(R.string.loading)+"..."
                }
                try {
                    binding?.ddd?.text = ""
                } catch (e: Exception) {
                    binding?.ddd?.text = ""
                }

                if (AppConst.useCustomAppBackgrounds) {
                    if (Common.getNightMode(contextt)) {
                        try {
                            Glide.with(this)
                                .load(backdropPathFinal)
                                .dontAnimate()
                                .transition(DrawableTransitionOptions.withCrossFade(400))
                                .listener(object : RequestListener<Drawable> {
                                    override fun onLoadFailed(
                                        e: GlideException?,
                                        model: Any?,
                                        target: Target<Drawable>,
                                        isFirstResource: Boolean
                                    ): Boolean {
                                        try {
                                            binding?.imageView2?.visibility = View.INVISIBLE
                                        } catch (e: Exception) {
                                        }

                                        return false
                                    }

                                    override fun onResourceReady(
                                        resource: Drawable,
                                        model: Any,
                                        target: Target<Drawable>,
                                        dataSource: DataSource,
                                        isFirstResource: Boolean
                                    ): Boolean {
                                        try {
                                            binding?.imageView2?.visibility = View.VISIBLE
                                        } catch (e: Exception) {
                                        }

                                        return false
                                    }
                                })
                                .into(binding?.imageView2!!)
                        } catch (e: Exception) {
                        }
                    } else {
                        try {
                            Glide.with(this)
                                .load(backdropPathFinal)
                                .dontAnimate()
                                .transition(DrawableTransitionOptions.withCrossFade(400))
                                .listener(object : RequestListener<Drawable> {
                                    override fun onLoadFailed(
                                        e: GlideException?,
                                        model: Any?,
                                        target: Target<Drawable>,
                                        isFirstResource: Boolean
                                    ): Boolean {
                                        try {
                                            binding?.imageView2?.visibility = View.INVISIBLE
                                        } catch (e: Exception) {
                                        }

                                        return false
                                    }

                                    override fun onResourceReady(
                                        resource: Drawable,
                                        model: Any,
                                        target: Target<Drawable>,
                                        dataSource: DataSource,
                                        isFirstResource: Boolean
                                    ): Boolean {
                                        try {
                                            binding?.imageView2?.visibility = View.VISIBLE
                                        } catch (e: Exception) {
                                        }

                                        return false
                                    }
                                })
                                .into(binding?.imageView2!!)
                        } catch (e: Exception) {
                        }
                    }
                }else{
                    if (Common.getNightMode(contextt)) {
                        try {
                            Glide.with(this)
                                .load(backdropPathFinal)
                                .placeholder(R.color.black)
                                .error(R.color.black)
                                .dontAnimate()
                                .transition(DrawableTransitionOptions.withCrossFade(400))
                                .into(binding?.imageView2!!)
                        } catch (e: Exception) {
                        }
                    }else{
                        try {
                            Glide.with(this)
                                .load(backdropPathFinal)
                                .placeholder(R.color.white)
                                .error(R.color.white)
                                .dontAnimate()
                                .transition(DrawableTransitionOptions.withCrossFade(400))
                                .into(binding?.imageView2!!)
                        } catch (e: Exception) {
                        }

                    }
                }
            } catch (e: Exception) {
            }
        }, 500)
    }

    /**
     * Re-arms the one-shot skip in resumeSliderHandler, so the next resume does not restart the
     * slider.
     */
    fun makeOnCreateTrue(){
        onCreate = true
    }

    /**
     * Forwards the removal of one item to the movies adapter; does nothing while that adapter is
     * null.
     */
    fun notifyItemRemoveFromContinueWatchingAdapter(position: Int) {
        val adapter = adapterContinueWatchingMovies


        adapter?.notifyItemRemoval(position)
    }

    /**
     * Series counterpart, also a no-op while the adapter is null.
     */
    fun notifyItemRemoveFromSeriesContinueWatchingAdapter(position: Int) {
        val adapter = adapterContinueWatchingSeries

        adapter?.notifyItemRemoval(position)
    }

    /**
     * The id is turned into a string before forwarding, so a null id is passed as "null".
     */
    fun notifyMoviesContinueWatchingAdapterFavoritesItem(streamID: String?) {
        val adapter = adapterContinueWatchingMovies

        adapter?.notifyItem(streamID.toString())
    }

    /**
     * Full refresh of the movies row, skipped when the adapter exists but holds no items.
     */
    fun notifyMoviesContinueWatchingAdapterFull() {
        try {
            if (adapterContinueWatchingMovies != null){

                if (adapterContinueWatchingMovies?.itemCount == 0) {
                    return
                }


            }

            adapterContinueWatchingMovies?.notifyDataSetChanged()
        } catch (e: Exception) {
        }
    }

    /**
     * An empty id list triggers a full refresh; otherwise only the items with the given stream ids
     * are refreshed.
     */
    fun notifyMoviesContinueWatchingAtPositionAfterResume(streamIDList: ArrayList<String>) {
        try {
            if (streamIDList.isEmpty()) {
                val adapter = adapterContinueWatchingMovies

                adapter?.notifyDataSetChanged()
                return
            }

            adapterContinueWatchingMovies?.notifyStreamIDs(streamIDList)
        } catch (e: Exception) {
        }
    }

    fun notifySeriesContinueWatchingAdapterFavoritesItem(streamID: String?) {
        adapterContinueWatchingSeries?.notifyItem(streamID)
    }

    /**
     * Full refresh of the series row, skipped when there is no adapter or it holds no items.
     */
    fun notifySeriesContinueWatchingAdapterFull(){
        try {
            adapterContinueWatchingSeries?: return
            if (adapterContinueWatchingSeries?.itemCount==0) return
            adapterContinueWatchingSeries?.notifyDataSetChanged()
        }catch (e: Exception){}
    }

    /**
     * Refreshes only the series items with the given ids.
     */
    fun notifySeriesContinueWatchingAtPositionAfterResume(streamIDList : ArrayList<String>) {
        try {
            adapterContinueWatchingSeries?.notifyStreamIDs((streamIDList))
        }catch (e: Exception){}
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Recently Added Adapter starts
    //////////////////////////////////////////////////////////////////////////////////////////////////////////
    fun notifySubAdapterAtPosition(streamID : String?) {
        // Top-picks refresh by stream id. The try also covers adapterRecentlyAdded not having been
        // assigned yet.
        try {
            adapterRecentlyAdded.notifyItem(streamID)
        }catch (e: Exception){}
    }

    /**
     * Batch form of the top-picks refresh, for several stream ids at once.
     */
    fun notifySubAdapterAtPositionAfterResume(streamIDList : ArrayList<String>) {
        try {
            adapterRecentlyAdded.notifyStreamIDs(streamIDList)
        }catch (e: Exception){}
    }

    /**
     * Full refresh of top picks, skipped when the adapter has no items.
     */
    fun notifyTopPicksAdapterFull() {
        try {
            if (adapterRecentlyAdded.itemCount==0) return
            if (adapterRecentlyAdded.itemCount!=0){
                adapterRecentlyAdded.notifyDataSetChanged()
            }
        }catch (e: Exception){}
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Recently Added Adapter and Top Picks Adapter ends
    //////////////////////////////////////////////////////////////////////////////////////////////////////////




    override fun onAttach(context: Context) {
        // Keeps the context for the rest of the fragment's life. onCreateView fills it again only
        // if it is still null.
        super.onAttach(context)
        try {
            contextt = context
        }catch (e: Exception){}
    }

    /**
     * Inflates the layout and hides the slider text until the first slide. It then prepares the
     * layout variants and animations, sets up the Firebase fields in Firebase mode, and wires
     * observers, rows, click and focus listeners. Finally it fills the adapter values and starts
     * the continue-watching load for the storage mode in use.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {


        binding = FragmentHomeBinding.inflate(inflater,container, false)
        try {
            if (contextt == null && context != null) {
                contextt = context
            }
        }catch (e: Exception){}

        // These stay hidden until setSliderInfo fills and shows them for the first slide.
        binding?.sliderMovieTitle?.visibility = View.INVISIBLE
        binding?.sliderContainerRatingDuration?.visibility = View.INVISIBLE
        binding?.sliderContainerGenreDirector?.visibility = View.INVISIBLE
        binding?.sliderMovieDescription?.visibility = View.INVISIBLE
        binding?.sliderTvReleaseDate?.visibility = View.GONE
        binding?.tvVideoQualityName?.visibility = View.GONE
        binding?.tvAudioQualityName?.visibility = View.GONE

        //header titles
        constraintSetHeadertitles.clone(binding?.layout)


        // Without an attached activity, the layout variants are not cloned and the animations stay
        // null.
        if (activity != null) {
        //unit 3 slider view container
        constraintSetSliderView.clone(requireActivity(), R.layout.fragment_home_2)

        //unit 4 recently added
        constraintSetRecentlyAdded.clone(requireActivity(), R.layout.fragment_home_3)

        //animation for recentlyAddedItemContainer when slider empty
        constraintSetEmptyHomeSlider.clone(requireActivity(), R.layout.fragment_home_3_empty_slider)

        //unit 5 main content
        constraintSetMainContent.clone(requireActivity(), R.layout.fragment_home_4)

        //unit 6 series
        constraintSetSeries.clone(requireActivity(), R.layout.fragment_home_5)

        //animations
        if (Common.isSelectedLocaleRTL(contextt)){
            // Right-to-left locales use mirrored slide and zoom animations; the fade animations
            // below are the same in both directions.
            slide_left = AnimationUtils.loadAnimation(activity, R.anim.slide_left_rtl)
            slide_left2 = AnimationUtils.loadAnimation(activity, R.anim.slide_left2_rtl)
            zoom_in = AnimationUtils.loadAnimation(activity, R.anim.zoom_in_rtl)
            zoom_out = AnimationUtils.loadAnimation(activity, R.anim.zoom_out_rtl)
            zoom_in_2 = AnimationUtils.loadAnimation(activity, R.anim.zoom_in_2_rtl)
            zoom_out_2 = AnimationUtils.loadAnimation(activity, R.anim.zoom_out_2_rtl)
            zoom_in_4 = AnimationUtils.loadAnimation(activity, R.anim.zoom_in_4_rtl)
            zoom_out_4 = AnimationUtils.loadAnimation(activity, R.anim.zoom_out_4_rtl)
        }else{
            slide_left = AnimationUtils.loadAnimation(activity, R.anim.slide_left)
            slide_left2 = AnimationUtils.loadAnimation(activity, R.anim.slide_left2)
            zoom_in = AnimationUtils.loadAnimation(activity, R.anim.zoom_in)
            zoom_out = AnimationUtils.loadAnimation(activity, R.anim.zoom_out)
            zoom_in_2 = AnimationUtils.loadAnimation(activity, R.anim.zoom_in_2)
            zoom_out_2 = AnimationUtils.loadAnimation(activity, R.anim.zoom_out_2)
            zoom_in_4 = AnimationUtils.loadAnimation(activity, R.anim.zoom_in_4)
            zoom_out_4 = AnimationUtils.loadAnimation(activity, R.anim.zoom_out_4)
        }
        fadeIn = AnimationUtils.loadAnimation(activity, R.anim.fade_in)
        fadeOut = AnimationUtils.loadAnimation(activity, R.anim.fade_out)
        fadeIn2 = AnimationUtils.loadAnimation(activity, R.anim.fade_in_2)
        fadeOut2 = AnimationUtils.loadAnimation(activity, R.anim.fade_out_2)
        }//activity


        //Firebase Initialization

        if (Common.getAppStoragePreferenceMode(contextt)==AppConst.APP_STORAGE_PREF_MODE_FIREBASE){

            try {
                // In Firebase mode the database root and this user's root node are resolved once
                // here. In local mode both stay unset.
                firebaseDBReference = FirebaseDatabase.getInstance().reference
            } catch (e: Exception) {
            }


            try {
                rootNode = Common.getFirebaseRootNodeAddress(context, AppConst.useMD5forFirebaseEncryption)
            } catch (e: Exception) {
            }
        }


        try {
            // Opened in private mode; stays null if contextt is null.
            loginPreferencesSharedPref = contextt?.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE)
        } catch (e: Exception) {
        }

        scale = resources.displayMetrics.density

        // Set here so that the onResume following this view creation does not post the slider
        // runnable on top of whatever headerSlider has already posted.
        onCreate = true

        //adapter init and set
        observeHomeSliderList()




        // Must run before observeRecyclerviewTopAdded, whose callback writes to
        // adapterRecentlyAdded.
        recentlyAddedAdapterSet()

        setContinueWatchingMoviesRecyclerviewForFirstTime()

        setContinueWatchingSeriesRecyclerviewForFirstTime()

        setupClickListener()

        setupFocusChangeListeners()

        observeRecyclerviewTopAdded()

        // Runs before any continue-watching adapter can be built, because every adapter
        // constructor takes these values.
        initVerificationParams()

        // Firebase mode only builds the listeners here; onStart attaches them. Local mode loads
        // both rows now, through coroutines that first wait 500 ms.
        if (Common.getAppStoragePreferenceMode(contextt)==AppConst.APP_STORAGE_PREF_MODE_FIREBASE){
            initializeRecentlyWatchedMoviesSeriesEventListeners()
        }else{
            updateContinueWatchingMoviesAdapter("")
            updateContinueWatchingSeriesAdapter("")
        }



        //RootConstraintLayout
        return binding?.root!!

    }

    // Handles the D-pad and back keys: moves focus and switches between the home screens.
    fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Returns true when the key has been consumed here. BACK always goes to the activity's
        // backPressed. The D-pad keys depend on screenNumber and on the focused view, and an
        // unhandled key falls through to return false.
        when(keyCode){
            KeyEvent.KEYCODE_BACK -> {
                try {
                    if (contextt is DashboardTVActivity)
                    {
                        (contextt as DashboardTVActivity).backPressed()
                    }
                }catch (e:Exception){}
                return true;
            }
            KeyEvent.KEYCODE_DPAD_DOWN->{
                // Presses less than 300 ms after the last accepted one are swallowed without
                // updating the timestamp.
                if ((System.currentTimeMillis() - DPADLastPressTimeVOD) < DpadPauseTime) {
                    return true
                }
                DPADLastPressTimeVOD = System.currentTimeMillis()
                // Checked only after the timestamp update, so a blocked press still counts toward
                // the debounce.
                if (blockDPAD) {
                    return true;
                }

                when (screenNumber) {

                    // From the header, and only with slides: switch to the slider layout, focus
                    // the watch button, mark the Home tab active and move to screen 1. With no
                    // slides the key is consumed and nothing moves.
                    0 ->{
                        try {
                            if (contextt != null && contextt is DashboardTVActivity) {
                                if (!setSliderImages.isEmpty()) {
                                    Common.animationCompleteCallback(binding?.layout2)
                                    constraintSetSliderView.applyTo(binding?.layout2)

                                    // The description is dimmed to 70% opacity while the slider
                                    // band is active.
                                    binding?.sliderMovieDescription?.alpha = 0.7f
                                    Common.unBlockFocus(binding?.buttonContainer)
                                    binding?.button?.requestFocus();

                                    (contextt as DashboardTVActivity).binding?.tabHome?.setBackgroundResource(R.drawable.shape_header_titles_active)
                                    binding?.tvTopPicks?.startAnimation(zoom_in)
                                    // screenNumber goes from 0 to 1 and rowIndex to 2, the same
                                    // values screenNo1_dpadUP sets when returning to the slider.
                                    screenNumber++;
                                    rowIndex=2
                                }

                            }
                        }
                        catch (e:Exception){

                        }
                        return true
                    }
                    // From the slider: switch to the top-picks layout and show the first non-empty
                    // continue-watching row as a preview. Focus rvTopAdded, fade the top-picks
                    // container and backdrop in over 500 ms, and move to screen 2. The header is
                    // hidden only when slides exist.
                    1 ->{
                        try {
                            if (contextt != null && contextt is DashboardTVActivity) {

                                Common.animationCompleteCallback(binding?.layout2)
                                constraintSetRecentlyAdded.applyTo(binding?.layout2)

                                // The rows are unblocked before top picks takes focus;
                                // screenNo0_dpadUP blocks them again on the way back up.
                                Common.unBlockFocus(binding?.rvTopAdded)
                                Common.unBlockFocus(binding?.rvMainContent)

                                if (!setSliderImages.isEmpty()) {
                                    (contextt as DashboardTVActivity).hideHeaderSection()

                                }

                                binding?.tvTopPicks?.startAnimation(zoom_in_2)
                                if (binding?.rvMainContent?.adapter != null && binding?.rvMainContent?.adapter?.itemCount?:0 !=0) {
                                    showContinueWatchingMoviesRecyclerviewPreview()
                                }
                                else
                                {
                                    hideContinueWatchingMoviesSection()
                                    if (binding?.rvContinueWatchingSeries?.adapter != null && binding?.rvContinueWatchingSeries?.adapter?.itemCount?:0 !=0) {
                                        showContinueWatchingSeriesRecyclerviewPreview()
                                    }
                                    else
                                    {
                                        hideContinueWatchingSeriesSection()
                                    }
                                }

                                binding?.rvTopAdded?.requestFocus();

                                val set = AnimatorSet()
                                set.duration = 500

                                set.playTogether(
                                    ObjectAnimator.ofFloat(binding?.containerTopPicks, "alpha", 0f, 1f),
                                    ObjectAnimator.ofFloat(binding?.imageView2, "alpha", 0f, 1f)
                                )
                                set.start()

                                screenNumber++;
                            }
                        }
                        catch (e:Exception){

                        }
                        return true
                    }
                    // From top picks: go to the movies row if it has items (screen 3). Otherwise
                    // go to the series row if it has items, jumping two screens to 4 and zeroing
                    // rvTopAdded's margins. If both rows are empty, nothing changes but the key is
                    // still consumed.
                    2 -> {
                        try {
                        if (binding?.rvMainContent?.adapter!=null && binding?.rvMainContent?.adapter?.itemCount?:0 >0)
                        {
                            // The backdrop is hidden and marked paused because a continue-watching
                            // row now fills the screen. The header is hidden here only when there
                            // are no slides, since otherwise case 1 already hid it.
                            pauseChangePhotoEffect = true
                            Common.animationCompleteCallback(binding?.layout2)
                            constraintSetMainContent.applyTo(binding?.layout2)

                            if (setSliderImages.isEmpty()) {
                                (contextt as DashboardTVActivity).hideHeaderSection()
                            }

                            binding?.imageView2?.visibility = View.GONE
                            binding?.tvContinueWatchingMovies?.startAnimation(zoom_in_4)

                            if (binding?.rvContinueWatchingSeries?.adapter != null && binding?.rvContinueWatchingSeries?.adapter?.itemCount?:0 !=0) {
                                showContinueWatchingSeriesRecyclerviewPreview()
                            }
                            else
                            {
                                hideContinueWatchingSeriesSection()
                            }

                            showContinueWatchingMoviesRecyclerviewPreview()

                            // With the colour-picker effect, the palette overlay fades in together
                            // with the title. Without it, only the title fades from half to full
                            // opacity. Both take 300 ms.
                            if (AppConst.useColorPickerEffect)
                            {
                                binding?.palleteOverlayView?.visibility=View.VISIBLE
                                val set = AnimatorSet()

                                set.playTogether(
                                    ObjectAnimator.ofFloat(binding?.palleteOverlayView, "alpha", 0f, 1f),
                                    ObjectAnimator.ofFloat(binding?.tvContinueWatchingMovies, "alpha", 0.5f,1f)
                                )
                                set.duration=300
                                set.start()
                            }
                            else
                            {
                                binding?.palleteOverlayView?.visibility=View.GONE
                                val animationTogglePhoto = ObjectAnimator.ofFloat(binding?.tvContinueWatchingMovies, "alpha", 0.5f, 1f)
                                animationTogglePhoto.duration = 300
                                animationTogglePhoto.start();
                            }

                            Common.unBlockFocus(binding?.rvMainContent)
                            binding?.rvMainContent?.requestFocus()
                            screenNumber++;
                        }
                        // No continue-watching movies: jump straight to the series row
                        else if (binding?.rvContinueWatchingSeries?.adapter!=null && binding?.rvContinueWatchingSeries?.adapter?.itemCount?:0 >0)
                        {
                            pauseChangePhotoEffect = true
                            Common.animationCompleteCallback(binding?.layout2)
                            constraintSetSeries.applyTo(binding?.layout2)

                            if (setSliderImages.isEmpty()) {
                                (contextt as DashboardTVActivity).hideHeaderSection()
                            }

                            try {
                                val params = binding?.rvTopAdded?.layoutParams as ConstraintLayout.LayoutParams
                                params.setMargins(0,0,0,0)
                                binding?.rvTopAdded?.layoutParams = params
                            }
                            catch (e:Exception){

                            }

                            binding?.imageView2?.visibility = View.GONE
                            showContinueWatchingSeriesRecyclerviewPreview()
                            binding?.tvContinueWatchingSeries?.startAnimation(zoom_in_4)

                            // When jumping straight to series, an empty movies section is hidden
                            // while rvTopAdded is kept visible.
                            if (binding?.rvMainContent?.adapter == null || binding?.rvMainContent?.adapter?.itemCount?:0 ==0) {
                                hideContinueWatchingMoviesSection()
                                binding?.rvTopAdded?.visibility = View.VISIBLE
                            }

                            if (AppConst.useColorPickerEffect)
                            {
                                binding?.palleteOverlayView?.visibility=View.VISIBLE
                                val set = AnimatorSet()

                                set.playTogether(
                                    ObjectAnimator.ofFloat(binding?.palleteOverlayView, "alpha", 0f, 1f),
                                    ObjectAnimator.ofFloat(binding?.tvContinueWatchingSeries, "alpha", 0.5f,1f)
                                )
                                set.duration=300
                                set.start()
                            }
                            else
                            {
                                binding?.palleteOverlayView?.visibility=View.GONE
                                val animationTogglePhoto = ObjectAnimator.ofFloat(binding?.tvContinueWatchingSeries, "alpha", 0.5f, 1f)
                                animationTogglePhoto.duration = 300
                                animationTogglePhoto.start();
                            }

                            Common.unBlockFocus(binding?.rvContinueWatchingSeries)
                            binding?.rvContinueWatchingSeries?.requestFocus()
                            screenNumber += 2
                        }
                        }
                        catch (e:Exception){

                        }

                        return true

                    }
                    // From the movies row: switch to the series layout only when the series row
                    // has items. The movies title stays as a preview when it has items and is
                    // hidden otherwise.
                    3 ->{
                        try {
                            if (binding?.rvContinueWatchingSeries?.adapter != null && binding?.rvContinueWatchingSeries?.adapter?.itemCount ?: 0 > 0) {
                                Common.animationCompleteCallback(binding?.layout2)
                                constraintSetSeries.applyTo(binding?.layout2)

                                binding?.imageView2?.visibility = View.GONE

                                if (AppConst.useColorPickerEffect)
                                {
                                    binding?.palleteOverlayView?.visibility=View.VISIBLE
                                }
                                else
                                {
                                    binding?.palleteOverlayView?.visibility=View.GONE
                                }
                                binding?.tvContinueWatchingSeries?.startAnimation(zoom_in_4)

                                if (binding?.rvMainContent?.adapter != null && binding?.rvMainContent?.adapter?.itemCount ?: 0 != 0) {
                                    showContinueWatchingMoviesRecyclerviewPreview()
                                } else {
                                    hideContinueWatchingMoviesSection()
                                }

                                showContinueWatchingSeriesRecyclerviewPreview()
                                val set = AnimatorSet()

                                set.playTogether(
                                    ObjectAnimator.ofFloat(binding?.tvContinueWatchingSeries, "alpha", 0.5f, 1f)
                                )
                                set.duration = 300
                                set.start()

                                Common.unBlockFocus(binding?.rvContinueWatchingSeries)
                                binding?.rvContinueWatchingSeries?.requestFocus()

                                screenNumber++
                            }
                        }
                        catch (e:Exception){

                        }
                        return true
                    }
                    // The series row is the last band, so DOWN there is consumed without effect.
                    4 ->{

                        return true
                    }
                }
            }
            // UP is debounced like DOWN but does not check blockDPAD. Screen 1 goes to
            // screenNo0_dpadUP, 2 to screenNo1_dpadUP, 3 to screenNo2_dpadUP and 4 to
            // screenNo4_dpadUP. Screen 0 consumes the key.
            KeyEvent.KEYCODE_DPAD_UP->{
                if ((System.currentTimeMillis() - DPADLastPressTimeVOD) < DpadPauseTime) {
                    return true
                }
                DPADLastPressTimeVOD = System.currentTimeMillis()

                when (screenNumber) {
                    0 ->{
                        return true
                    }
                    1 ->{
                        screenNo0_dpadUP()
                        return true
                    }
                    2 -> {
                        screenNo1_dpadUP()
                        return true
                    }
                    3 -> {
                        screenNo2_dpadUP(false)
                        return true
                    }
                    4 -> {
                        screenNo4_dpadUP(false)
                        return true
                    }


                    else ->{
                        // For any other screenNumber, rowIndex 1 forces screen 4, and the key then
                        // falls through to return false.
                        if (rowIndex==1)
                        {
                            screenNumber=4
                        }
                    }
                }
            }
            // In the slider, LEFT moves between the two buttons or changes slide, mirrored for
            // right-to-left locales. On rl_outer items it only applies the 150 ms debounce and
            // otherwise lets the row handle the key. With the header showing, the fragment's rows
            // are blocked and Home moves to the neighbouring tab. In every other case the key is
            // not consumed.
            KeyEvent.KEYCODE_DPAD_LEFT->{
                try {
                    val currentFocus = activity?.currentFocus

                    // From the trailer button, left-to-right moves to the watch button.
                    // Right-to-left blocks the header from focus and advances the slide.
                    if (currentFocus!=null && currentFocus.id == R.id.button_trailer) {
                            if (com.dalredor.megatvsapphiretvboxapp.utils.Common.isSelectedLocaleRTL(contextt)) {
                                Common.blockFocus((contextt as DashboardTVActivity).binding?.containerHeader)
                                nextSlide()

                            } else {
                                binding?.button?.requestFocus();
                            }
                            return true
                    }
                    else if (currentFocus!=null && currentFocus.id == R.id.button) {
                        // From the watch button, right-to-left moves first to a visible trailer
                        // button and otherwise advances the slide. Left-to-right goes to the
                        // previous slide. The header is blocked from focus before either slide
                        // change.
                        if (com.dalredor.megatvsapphiretvboxapp.utils.Common.isSelectedLocaleRTL(contextt)) {
                            //if button trailer is visible then move to trailer button first
                            if (binding?.buttonTrailer!=null && binding?.buttonTrailer?.visibility==View.VISIBLE)
                            {
                                //move to trailer
                                binding?.buttonTrailer?.requestFocus();
                                return true;
                            }
                            Common.blockFocus((contextt as DashboardTVActivity).binding?.containerHeader)
                            nextSlide()

                        } else {
                            Common.blockFocus((contextt as DashboardTVActivity).binding?.containerHeader)
                            previousSlide()
                        }
                        return true
                    } else if (currentFocus!=null && currentFocus.id == R.id.rl_outer) {
                        if ((System.currentTimeMillis() - DPADLastPressTimeVOD) < DpadPauseTimeLeftRight) {
                            return true
                        }
                        DPADLastPressTimeVOD = System.currentTimeMillis()
                        return false
                    }
                    else if ((contextt as DashboardTVActivity).binding?.containerHeader?.visibility==View.VISIBLE)
                    {
                        // While the header is visible, the buttons and the two rows are blocked
                        // from focus, so the key only moves within the header.
                        Common.blockFocus(binding?.buttonContainer)
                        Common.blockFocus(binding?.rvTopAdded)
                        Common.blockFocus(binding?.rvMainContent)

                        // Only the Home tab is redirected here. Any other header position lets the
                        // activity handle the key.
                        if (currentFocus==null || currentFocus.id != R.id.tab_home) {
                            return false
                        }
                        if (com.dalredor.megatvsapphiretvboxapp.utils.Common.isSelectedLocaleRTL(contextt)) {
                            (contextt as DashboardTVActivity).binding?.tabLive?.requestFocus();
                        } else {
                            (contextt as DashboardTVActivity).binding?.tabSearch?.requestFocus();
                        }
                    }
                    else
                    {
                        // Leaving the profile icon with LEFT also closes the profile fragment, and
                        // the key is still passed on.
                        if (currentFocus!=null && currentFocus.id == R.id.iv_profile) {
                            (activity as DashboardTVActivity?)?.hideProfileFragment()
                        }
                        return false
                    }
                }catch (e:Exception){
                    return false
                }
                try {
                    // Reached only when the header branch has moved focus off the Home tab. Top
                    // picks is set back to its first item before the key is consumed.
                    binding?.rvTopAdded?.setSelectedPosition(0)
                }
                catch (e:Exception){

                }
                return true
            }
            // Mirror of LEFT. From the watch button, right-to-left goes to the previous slide,
            // while left-to-right prefers a visible trailer button and otherwise advances. From
            // Home, focus moves to tabLive in left-to-right and to tabSearch in right-to-left.
            KeyEvent.KEYCODE_DPAD_RIGHT->{
                try {
                    val currentFocus = activity?.currentFocus

                    if (currentFocus!=null && currentFocus.id == R.id.button) {
                        if (com.dalredor.megatvsapphiretvboxapp.utils.Common.isSelectedLocaleRTL(contextt)) {
                            Common.blockFocus((contextt as DashboardTVActivity).binding?.containerHeader)
                            previousSlide()
                        } else {

                            //if button trailer is visible then move to trailer button first
                            if (binding?.buttonTrailer!=null && binding?.buttonTrailer?.visibility==View.VISIBLE)
                            {
                                //move to trailer
                                binding?.buttonTrailer?.requestFocus();
                                return true;
                            }


                            Common.blockFocus((contextt as DashboardTVActivity).binding?.containerHeader)
                            nextSlide()
                        }
                        return true
                    } else if (currentFocus!=null && currentFocus.id == R.id.button_trailer) {
                        if (com.dalredor.megatvsapphiretvboxapp.utils.Common.isSelectedLocaleRTL(contextt)) {
                            binding?.button?.requestFocus();
                        } else {
                            Common.blockFocus((contextt as DashboardTVActivity).binding?.containerHeader)
                            nextSlide()
                        }
                        return true
                    } else if (currentFocus!=null && currentFocus.id == R.id.rl_outer) {
                        if ((System.currentTimeMillis() - DPADLastPressTimeVOD) < DpadPauseTimeLeftRight) {
                            return true
                        }
                        DPADLastPressTimeVOD = System.currentTimeMillis()
                        return false
                    }
                    else if ((contextt as DashboardTVActivity).binding!=null && (contextt as DashboardTVActivity).binding?.containerHeader?.visibility==View.VISIBLE)
                    {
                        Common.blockFocus(binding?.buttonContainer)
                        Common.blockFocus(binding?.rvTopAdded)
                        Common.blockFocus(binding?.rvMainContent)

                        if (currentFocus==null || currentFocus.id != R.id.tab_home) {
                            return false
                        }
                        if (com.dalredor.megatvsapphiretvboxapp.utils.Common.isSelectedLocaleRTL(contextt)) {
                            (contextt as DashboardTVActivity).binding?.tabSearch?.requestFocus();
                        } else {
                            (contextt as DashboardTVActivity).binding?.tabLive?.requestFocus();
                        }
                    }
                    else
                    {
                        return false
                    }

                }catch (e:Exception){
                    return false
                }
                try {
                    binding?.rvTopAdded?.setSelectedPosition(0);
                }catch (e:Exception){
                }
                return true
            }
        }
        return false
    }

    /**
     * Stops the slider and the top-picks posts before pausing, so no queued update touches the
     * views while paused. onResume restarts the slider through resumeSliderHandler.
     */
    override fun onPause() {
        stopSliderHandler()
        super.onPause()
    }

    /**
     * Receives the row that now has focus. -2 stops the slider. The continue-watching row index
     * hides the top-picks backdrop. The top shadow is hidden for row 0 and shown for any other
     * row.
     */
    fun onReceiveRowIndex(index: Int) {
        rowIndex = index
        if (index == -2) {
            changePhoto()
            return
        }

        if (index == AppConst.rowIndexContinueWatching) {
            // Reporting the continue-watching row marks the backdrop effect paused, the same flag
            // DOWN sets when entering those rows.
            pauseChangePhotoEffect = true
            binding?.let { binding ->
                if (binding.imageView2 != null) {
                    binding.imageView2.visibility = View.GONE
                }
            }
        }

        if (index != currentlyZoomRecyclerViewIndex){
            if (rowIndex == 0){
                binding?.let { binding ->
                    if (binding.viewParentTopShadow != null) {
                        binding.viewParentTopShadow.visibility = View.GONE
                    }
                }
            }else{
                binding?.let { binding ->
                    if (binding.viewParentTopShadow != null) {
                        binding.viewParentTopShadow.visibility = View.VISIBLE
                    }
                }
            }
        }
    }

    /**
     * Restarts the slider before super.onResume. When AppConst.shouldAnimateFragmentOnResume is
     * set, the root layout also fades in.
     */
    override fun onResume() {
        resumeSliderHandler()
        try {
            if (AppConst.shouldAnimateFragmentOnResume){
                if (binding != null){
                    binding?.layout?.startAnimation(fadeIn)
                }
            }
        }catch (e: Exception){}

        super.onResume()
    }

    /**
     * In Firebase mode, each listener is removed from its timestamp-ordered query before being
     * added to it again. Repeated starts therefore do not register the same listener twice on that
     * query.
     */
    override fun onStart() {
        super.onStart()
        if (Common.getAppStoragePreferenceMode(contextt) == AppConst.APP_STORAGE_PREF_MODE_FIREBASE) {
            // Drop any earlier registration before attaching the recently-watched listeners again
            try {
                if (MovieRecentlyWatchedValueEventListener != null){
                    firebaseDBReference?.child(rootNode)
                            ?.child(AppConst.PARENT_PATH_RECENT)?.child(AppConst.CHILD_PATH_MOVIES)?.orderByChild("timestamp")?.removeEventListener(MovieRecentlyWatchedValueEventListener!!)
                }
                firebaseDBReference?.child(rootNode)?.child(AppConst.PARENT_PATH_RECENT)?.child(AppConst.CHILD_PATH_MOVIES)?.orderByChild("timestamp")?.addValueEventListener(MovieRecentlyWatchedValueEventListener!!)
            }catch (e: Exception){}
            try {
                if (SeriesRecentlyWatchedValueEventListener != null){
                    firebaseDBReference?.child(rootNode)?.child(AppConst.PARENT_PATH_RECENT)?.child(AppConst.CHILD_PATH_SERIES)?.orderByChild("timestamp")?.removeEventListener(SeriesRecentlyWatchedValueEventListener!!)
                }
                firebaseDBReference?.child(rootNode)?.child(AppConst.PARENT_PATH_RECENT)
                        ?.child(AppConst.CHILD_PATH_SERIES)?.orderByChild("timestamp")?.addValueEventListener(
                                SeriesRecentlyWatchedValueEventListener!!
                        )
            }catch (e: Exception){}
        }
    }

    /**
     * In Firebase mode, detaches both listeners from the recent movies and recent series
     * references when the fragment stops.
     */
    override fun onStop() {
        super.onStop()
        if (Common.getAppStoragePreferenceMode(contextt) == AppConst.APP_STORAGE_PREF_MODE_FIREBASE) {
            try {
                if (MovieRecentlyWatchedValueEventListener != null){
                    firebaseDBReference?.child(rootNode)?.child(AppConst.PARENT_PATH_RECENT)?.child(AppConst.CHILD_PATH_MOVIES)?.removeEventListener(MovieRecentlyWatchedValueEventListener!!)
                }
            }catch (e: Exception){}

            try {
                if (SeriesRecentlyWatchedValueEventListener != null){
                    firebaseDBReference?.child(rootNode)?.child(AppConst.PARENT_PATH_RECENT)?.child(AppConst.CHILD_PATH_SERIES)?.removeEventListener(SeriesRecentlyWatchedValueEventListener!!)
                }

            }catch (e: Exception){}

        }
    }

    /**
     * Password accepted: continues the stored action. Any stored type other than "movie" takes the
     * series path.
     */
    override fun onSubmitButtonPressed() {
        if (selectedStreamType == "movie"){
            watchNowButtonClickedForMovie(selectedPosition)
        }else{
            watchNowButtonClickedForSeries(selectedPosition)
        }
    }

    /**
     * Re-shows the movies row after the screen returns. Firebase mode decides by the shared list
     * and pushes it into an existing adapter. Local mode decides by the adapter's own count,
     * refreshes it fully and selects the first item.
     */
    fun refreshContinueWatchingAdapterMovies(){
        if (Common.getAppStoragePreferenceMode(contextt) == AppConst.APP_STORAGE_PREF_MODE_FIREBASE) {
            try {
                if (AppConst.movieRecentList.isNotEmpty()){
                    // The row is made visible whenever the shared list has entries. The adapter is
                    // updated only if it already exists; a null adapter is left for the listener
                    // to build.
                    if (binding?.rvMainContent == null || binding?.rvMainContent?.visibility != View.VISIBLE){
                        binding?.rvMainContent?.visibility = View.VISIBLE
                        if (binding?.tvContinueWatchingMovies == null || binding?.tvContinueWatchingMovies?.visibility != View.VISIBLE){
                            binding?.tvContinueWatchingMovies?.visibility = View.VISIBLE
                        }
                    }
                    if (adapterContinueWatchingMovies != null && adapterContinueWatchingMovies != null){
                        adapterContinueWatchingMovies!!.updateDataSet(AppConst.movieRecentList)
                    }
                }else{
                    binding?.tvContinueWatchingMovies?.visibility = View.GONE
                    binding?.rvMainContent?.visibility = View.GONE
                }
            }catch (e: Exception){}
        }else if (Common.getAppStoragePreferenceMode(contextt) == AppConst.APP_STORAGE_PREF_MODE_LOCAL) {
            try {
                if (adapterContinueWatchingMovies != null && adapterContinueWatchingMovies?.itemCount != null && adapterContinueWatchingMovies?.itemCount != 0){
                    if (binding?.rvMainContent == null || binding?.rvMainContent?.visibility != View.VISIBLE){
                        binding?.rvMainContent?.visibility = View.VISIBLE
                        if (binding?.tvContinueWatchingMovies == null || binding?.tvContinueWatchingMovies?.visibility != View.VISIBLE){
                            binding?.tvContinueWatchingMovies?.visibility = View.VISIBLE
                        }
                    }
                    adapterContinueWatchingMovies?.notifyDataSetChanged()

                    binding?.rvMainContent?.setSelectedPosition(0)
                }else{
                    binding?.tvContinueWatchingMovies?.visibility = View.GONE
                    binding?.rvMainContent?.visibility = View.GONE
                }
            }catch (e: Exception){}
        }
    }

    /**
     * Series counterpart. Firebase mode uses AppConst.continueWatchingSeriesListFromFirebase, and
     * both modes select the first item after showing the row.
     */
    fun refreshContinueWatchingAdapterSeries(){
        if (Common.getAppStoragePreferenceMode(contextt) == AppConst.APP_STORAGE_PREF_MODE_FIREBASE) {
            try {
                if (AppConst.continueWatchingSeriesListFromFirebase.isNotEmpty()){
                    if (binding?.rvContinueWatchingSeries == null || binding?.rvContinueWatchingSeries?.visibility != View.VISIBLE){
                        binding?.rvContinueWatchingSeries?.visibility = View.VISIBLE
                        if (binding?.tvContinueWatchingSeries == null || binding?.tvContinueWatchingSeries?.visibility != View.VISIBLE){
                            binding?.tvContinueWatchingSeries?.visibility = View.VISIBLE
                        }
                    }
                    if (adapterContinueWatchingSeries != null && adapterContinueWatchingSeries != null){
                        adapterContinueWatchingSeries!!.updateDataSet(AppConst.continueWatchingSeriesListFromFirebase)
                    }

                    binding?.rvContinueWatchingSeries?.setSelectedPosition(0)
                }else{
                    binding?.tvContinueWatchingSeries?.visibility = View.GONE
                    binding?.rvContinueWatchingSeries?.visibility = View.GONE
                }
            }catch (e: Exception){}
        }else if (Common.getAppStoragePreferenceMode(contextt) == AppConst.APP_STORAGE_PREF_MODE_LOCAL) {
            try {
                if (adapterContinueWatchingSeries != null && adapterContinueWatchingSeries?.itemCount != null && adapterContinueWatchingSeries?.itemCount != 0){
                    if (binding?.rvContinueWatchingSeries == null || binding?.rvContinueWatchingSeries?.visibility != View.VISIBLE){
                        binding?.rvContinueWatchingSeries?.visibility = View.VISIBLE
                        if (binding?.tvContinueWatchingSeries == null || binding?.tvContinueWatchingSeries?.visibility != View.VISIBLE){
                            binding?.tvContinueWatchingSeries?.visibility = View.VISIBLE
                        }
                    }

                    binding?.rvContinueWatchingSeries?.setSelectedPosition(0)
                    adapterContinueWatchingSeries?.notifyDataSetChanged()
                }else{
                    binding?.tvContinueWatchingSeries?.visibility = View.GONE
                    binding?.rvContinueWatchingSeries?.visibility = View.GONE
                }
            }catch (e: Exception){}
        }
    }

    /**
     * Steps focus back to top picks and hides the movies title and row.
     */
    fun removeContinueWatchingSection() {
        screenNo2_dpadUP(false)
        binding?.rvTopAdded?.requestFocus()
        binding?.tvContinueWatchingMovies?.visibility = View.GONE
        binding?.rvMainContent?.visibility = View.GONE
    }

    /**
     * The first call after onCreate is set only clears the flag. Later calls restart the slider
     * only on screen 0 with slides. The restart is immediate if AppConst.resumeHomeSliderInstantly
     * is the string "true", which is then reset to "false"; otherwise it comes after 10 s.
     */
    fun resumeSliderHandler() {
        try {
            if (onCreate.not()) {
                if (screenNumber == 0 && setSliderImages.isNotEmpty()) {
                    if (AppConst.resumeHomeSliderInstantly == "true") {
                        AppConst.resumeHomeSliderInstantly = "false"
                        runnable?.let { handler.post(it) }
                    } else {
                        runnable?.let { handler.postDelayed(it, posterAutoScrollTime.toLong()) }
                    }
                }
            } else {
                onCreate = false
            }
        } catch (e: Exception) {
        }
    }

    /**
     * From the slider back to the header. Header focus is unblocked and the fragment's rows and
     * buttons are blocked. The Home tab gets its normal background and focus, and the shared
     * refresh flag is set. The palette colour is reset when the effect is on, and rowIndex becomes
     * 1 and screen 0.
     */
    fun screenNo0_dpadUP() {
        try {
            Common.animationCompleteCallback(binding?.layout2)
            constraintSetHeadertitles.clone(binding?.layout2)

            Common.unBlockFocus((contextt as DashboardTVActivity).binding?.containerHeader)

            Common.blockFocus(binding?.rvMainContent)
            Common.blockFocus(binding?.rvTopAdded)
            Common.blockFocus(binding?.buttonContainer)
            Common.blockFocus(binding?.containerTopPicks)

            (contextt as DashboardTVActivity).binding?.tabHome?.setBackgroundResource(R.drawable.selector_header_titles)
            (contextt as DashboardTVActivity).binding?.tabHome?.requestFocus()
            AppConst.shouldRefreshHomeSectionAdapters = true

            if (AppConst.useColorPickerEffect) {
                Common.setDefaultThemeBackgroundColor(binding?.posterBGColorPalleteView!!)
            }

            binding?.tvTopPicks?.startAnimation(zoom_out)

            rowIndex = 1
            screenNumber = 0
        } catch (_: Exception) {
        }
    }

    /**
     * From top picks back up. With slides, the slider layout returns and the header fades in over
     * a second. The top-picks backdrop is hidden, the slider image fades in over 400 ms, the
     * runnable is re-posted after 10 s, and the screen goes from 2 to 1. Without slides, the
     * empty-slider layout is used, focus goes to the Home tab and the screen is set to 1.
     */
    fun screenNo1_dpadUP() {
        try {

            if (setSliderImages.isNotEmpty()) {
                Common.animationCompleteCallback(binding?.layout2)
                constraintSetSliderView.applyTo(binding?.layout2)

                Common.unBlockFocus(binding?.buttonContainer)
                binding?.button?.requestFocus()

                (contextt as DashboardTVActivity).showHeaderSection()
                AnimatorSet().apply {
                    playTogether(
                        ObjectAnimator.ofFloat((contextt as DashboardTVActivity).binding?.containerHeader, "alpha", 0f, 1f),
                        ObjectAnimator.ofFloat((contextt as DashboardTVActivity).binding?.ivLogo, "alpha", 0f, 1f),
                        ObjectAnimator.ofFloat((contextt as DashboardTVActivity).binding?.cvProfile, "alpha", 0f, 1f),
                        ObjectAnimator.ofFloat((contextt as DashboardTVActivity).binding?.cvVpn, "alpha", 0f, 1f),
                        ObjectAnimator.ofFloat((contextt as DashboardTVActivity).binding?.cvAnnouncement, "alpha", 0f, 1f),
                        ObjectAnimator.ofFloat((contextt as DashboardTVActivity).binding?.announcementDot, "alpha", 0f, 1f)
                    )
                    duration = 1000
                }.start()

                binding?.tvTopPicks?.startAnimation(zoom_out_2)

                if (handler != null) {
                    binding?.imageView2?.visibility = View.GONE
                    ObjectAnimator.ofFloat(binding?.sliderImageView1, "alpha", 0f, 1f)
                        .setDuration(400).apply {
                            addListener(object : AnimatorListenerAdapter() {
                                override fun onAnimationEnd(animation: Animator) {
                                    super.onAnimationEnd(animation)
                                    // After the fade, the slider image is made visible again if
                                    // changePhoto had hidden it.
                                    if (binding?.sliderImageView1?.visibility == View.GONE) {
                                        binding?.sliderImageView1?.visibility = View.VISIBLE
                                    }
                                }
                            })
                        }.start()
                    // Re-posted with the full 10 s delay, so returning to the slider does not
                    // advance it immediately.
                    runnable?.let { handler.postDelayed(it, posterAutoScrollTime.toLong()) }
                }

                rowIndex = 2
                screenNumber--

            } else {
                Common.animationCompleteCallback(binding?.layout2)
                constraintSetEmptyHomeSlider.applyTo(binding?.layout2)

                Common.unBlockFocus((contextt as DashboardTVActivity).binding?.containerHeader)

                binding?.tvTopPicks?.startAnimation(zoom_out_2)
                (contextt as DashboardTVActivity).binding?.tabHome?.setBackgroundResource(R.drawable.selector_header_titles)
                (contextt as DashboardTVActivity).binding?.tabHome?.requestFocus()

                AppConst.shouldRefreshHomeSectionAdapters = true

                Common.setDefaultThemeBackgroundColor(binding?.posterBGColorPalleteView!!)
                try {
                    if (binding?.rvMainContent?.adapter != null && binding?.rvMainContent?.adapter?.itemCount != 0) {
                        showContinueWatchingMoviesRecyclerviewPreview()
                    } else {
                        hideContinueWatchingMoviesSection()
                        if (binding?.rvContinueWatchingSeries?.adapter != null) {
                            if (binding?.rvContinueWatchingSeries?.adapter?.itemCount != 0) {
                                showContinueWatchingSeriesRecyclerviewPreview()
                            } else {
                                hideContinueWatchingSeriesSection()
                            }
                        } else {
                            hideContinueWatchingSeriesSection()
                        }
                    }
                } catch (_: Exception) {
                }

                binding?.imageView2?.visibility = View.GONE

                rowIndex = 1
                screenNumber = 1
            }

        } catch (_: Exception) {
        }
    }

    val TAG: String = "HomeFragment"

    // set the width of the image
    private val imageWidth = 1200

    // set the height of the image
    private val imageHeight = 1000

    /**
     * From the movies row to top picks. With fromBackpress it first forces screen 3 and selects
     * the first movie, so the decrement always lands on 2. It then restores the top-picks
     * backdrop, dims the movies title and fades out the palette overlay.
     */
    fun screenNo2_dpadUP(fromBackpress: Boolean) {
        try {
            //Move to recently added top
            if (fromBackpress) {
                screenNumber = 3
                if (binding?.rvMainContent?.adapter != null && (binding?.rvMainContent?.adapter?.itemCount
                        ?: 0) > 0
                ) {
                    binding?.rvMainContent?.setSelectedPosition(0)
                }
            }

            //Go Up
            screenNumber--
            Common.animationCompleteCallback(binding?.layout2)
            constraintSetRecentlyAdded.applyTo(binding?.layout2)
            pauseChangePhotoEffect = false
            // The palette background is hidden and the zoom index reset, because top picks shows
            // the backdrop image instead.
            binding?.posterBGColorPalleteView?.visibility = View.GONE
            currentlyZoomRecyclerViewIndex = -1
            ObjectAnimator.ofFloat(binding?.imageView2, "alpha", 0f, 1f).setDuration(500).start()

            if (binding?.rvMainContent?.adapter != null && (binding?.rvMainContent?.adapter?.itemCount
                    ?: 0) > 0
            ) {
                showContinueWatchingMoviesRecyclerviewPreview()
                // The series title's running animation is cleared so only the movies title zooms
                // out.
                binding?.tvContinueWatchingSeries?.clearAnimation()
                binding?.tvContinueWatchingMovies?.startAnimation(zoom_out_4)

                val set = AnimatorSet()
                set.playTogether(
                    ObjectAnimator.ofFloat(
                        binding?.palleteOverlayView,
                        "alpha", 1f, 0f
                    ),
                    ObjectAnimator.ofFloat(
                        binding?.tvContinueWatchingMovies,
                        "alpha", 1f, 0.5f
                    )
                )
                set.addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        binding?.palleteOverlayView?.visibility = View.GONE
                    }
                })
                set.setDuration(300).start()
            } else {
                hideContinueWatchingMoviesSection()
            }
            // An empty series row is hidden; a non-empty one keeps the preview state it already
            // had.
            if (binding?.rvContinueWatchingSeries?.adapter == null || ((binding?.rvContinueWatchingSeries?.adapter?.itemCount)
                    ?: 0) <= 0
            ) {
                hideContinueWatchingSeriesSection()
            }
            binding?.rvTopAdded?.requestFocus()
            // Without slides, the header is brought back here, since top picks is then the band
            // directly under it.
            if (setSliderImages.isEmpty()) {
                showHeaderSectionWithAnimation()
            }
        } catch (e: Exception) {
        }
    }

    /**
     * From the series row up. If the movies row has items, it goes one step to that row (screen 3)
     * and shows series as a dimmed preview. Otherwise it goes two steps, to top picks (screen 2).
     * fromBackpress first forces screen 4 and selects the first series item.
     */
    fun screenNo4_dpadUP(fromBackpress: Boolean) {
        try {
            if (fromBackpress) {
                screenNumber = 4
                if (binding?.rvContinueWatchingSeries?.adapter != null && (binding?.rvContinueWatchingSeries?.adapter?.itemCount
                        ?: 0) > 0
                ) {
                    binding?.rvContinueWatchingSeries?.setSelectedPosition(0)
                }
            }

            if (binding?.rvMainContent?.adapter != null && (binding?.rvMainContent?.adapter?.itemCount
                    ?: 0) > 0
            ) {
                screenNumber--
                Common.animationCompleteCallback(binding?.layout2)
                constraintSetMainContent.applyTo(binding?.layout2)
                pauseChangePhotoEffect = true
                binding?.tvContinueWatchingMovies?.startAnimation(zoom_in_4)
                showContinueWatchingMoviesRecyclerviewPreview()
                ObjectAnimator.ofFloat(binding?.tvContinueWatchingMovies, "alpha", 0.5f, 1f)
                    .setDuration(300).start()

                if (binding?.rvContinueWatchingSeries?.adapter != null && (binding?.rvContinueWatchingSeries?.adapter?.itemCount
                        ?: 0) > 0
                ) {
                    showContinueWatchingSeriesRecyclerviewPreview()
                    binding?.tvContinueWatchingSeries?.startAnimation(zoom_out_4)
                    val set = AnimatorSet()
                    set.playTogether(
                        ObjectAnimator.ofFloat(
                            binding?.tvContinueWatchingSeries,
                            "alpha", 1f, 0.5f
                        )
                    )
                    set.setDuration(300).start()
                } else {
                    hideContinueWatchingSeriesSection()
                }
                binding?.rvMainContent?.requestFocus()
            } else {
                //Move Two Steps
                screenNumber -= 2
                Common.animationCompleteCallback(binding?.layout2)
                constraintSetRecentlyAdded.applyTo(binding?.layout2)
                pauseChangePhotoEffect = false
                binding?.posterBGColorPalleteView?.visibility = View.GONE
                currentlyZoomRecyclerViewIndex = -1
                ObjectAnimator.ofFloat(binding?.imageView2, "alpha", 0f, 1f).setDuration(500)
                    .start()

                if (binding?.rvMainContent?.adapter != null && (binding?.rvMainContent?.adapter?.itemCount?:0) > 0)
                {
                    showContinueWatchingMoviesRecyclerviewPreview()
                    binding?.tvContinueWatchingMovies?.startAnimation(zoom_out_4)

                    val set = AnimatorSet()
                    set.playTogether(
                        ObjectAnimator.ofFloat(
                            binding?.palleteOverlayView,
                            "alpha", 1f, 0f
                        ),
                        ObjectAnimator.ofFloat(
                            binding?.tvContinueWatchingMovies,
                            "alpha", 1f, 0.5f
                        )
                    )
                    set.addListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            super.onAnimationEnd(animation)
                            binding?.palleteOverlayView?.visibility = View.GONE
                        }
                    })
                    set.setDuration(300).start()
                }
                else
                {
                    hideContinueWatchingMoviesSection()

                    if (binding?.rvContinueWatchingSeries?.adapter != null && (binding?.rvContinueWatchingSeries?.adapter?.itemCount?:0) > 0)
                    {
                        showContinueWatchingSeriesRecyclerviewPreview()
                        binding?.tvContinueWatchingSeries?.startAnimation(zoom_out_4)
                        val set = AnimatorSet()
                        set.playTogether(
                            ObjectAnimator.ofFloat(
                                binding?.palleteOverlayView,
                                "alpha", 1f, 0f
                            ),
                            ObjectAnimator.ofFloat(
                                binding?.tvContinueWatchingSeries,
                                "alpha", 1f, 0.5f
                            )
                        )
                        set.addListener(object : AnimatorListenerAdapter() {
                            override fun onAnimationEnd(animation: Animator) {
                                super.onAnimationEnd(animation)
                                binding?.palleteOverlayView?.visibility = View.GONE
                            }
                        })
                        set.setDuration(300).start()
                    }
                    else
                    {
                        hideContinueWatchingSeriesSection()
                    }
                }
                binding?.rvTopAdded?.requestFocus()
            }

        }catch (e: Exception) {
        }
    }

/**
 * Focuses the first movie after 250 ms when the movies row is the active band. On other bands it
 * only shows the row as a preview, and with no items it hides the section.
 */
fun setFocusOnContinueWatchingRecyclerviewMovies()
{
    if (binding?.rvMainContent?.adapter != null && (binding?.rvMainContent?.adapter?.itemCount?:0) > 0)
    {
        if (screenNumber == 3) {

            // Scrolling and focus run 250 ms later on a new main-thread Handler, which
            // stopSliderHandler does not clear.
            Handler(Looper.getMainLooper()).postDelayed({
                binding?.rvMainContent?.scrollToPosition(0)
                binding?.rvMainContent?.requestFocus()
            }, 250)
        }
        else
        {
            showContinueWatchingMoviesRecyclerviewPreview()
        }
    }
    else
    {
        hideContinueWatchingMoviesSection()
    }
}

    /**
     * Hides every section and shows the no-content container. blockDPAD stops DOWN until
     * hideNoContentAvailable runs.
     */
    fun showNoContentAvailable(){
        blockDPAD=true
        binding?.containerNoContent?.visibility = View.VISIBLE;
        binding?.containerSliderText?.visibility =View.GONE
        binding?.indicatorGroup?.visibility =View.GONE
        binding?.buttonContainer?.visibility = View.GONE
        binding?.tvTopPicks?.visibility = View.GONE
        binding?.tvContinueWatchingMovies?.text = ""
        binding?.tvContinueWatchingSeries?.text = ""
        binding?.tvContinueWatchingMovies?.visibility = View.GONE
        binding?.tvContinueWatchingSeries?.visibility = View.GONE

        binding?.rvMainContent?.visibility = View.GONE
        binding?.rvTopAdded?.visibility = View.GONE
        binding?.rvContinueWatchingSeries?.visibility = View.GONE
    }

    /**
     * Series counterpart. On screen 4 it selects and focuses the first item after 250 ms.
     * Elsewhere it shows the preview, and with no items it hides the section.
     */
    fun setFocusOnContinueWatchingRecyclerviewSeries(){
        if(binding?.rvContinueWatchingSeries?.adapter !=null && (binding?.rvContinueWatchingSeries?.adapter?.itemCount ?: 0)>0){
            if(screenNumber==4){
                Handler(Looper.getMainLooper()).postDelayed({
                    try {
                        binding?.rvContinueWatchingSeries?.setSelectedPosition(0)
                        binding?.rvContinueWatchingSeries?.requestFocus()
                        showContinueWatchingSeriesRecyclerviewPreview()

                    }catch(_:Exception){}
                }, 250)
            }
            else{
                showContinueWatchingSeriesRecyclerviewPreview()
            }
        }else{
            hideContinueWatchingSeriesSection()
        }
    }

    /**
     * Public entry point to headerSlider.
     */
    fun startSlider() {
        headerSlider()
    }

    /**
     * Clears all pending posts on the slider, top-picks text and series-info handlers. Each clear
     * has its own try, so one failure does not stop the others.
     */
    fun stopSliderHandler() {
        try {
            handler.removeCallbacksAndMessages(null)
        } catch (_: Exception) {
        }
        try {
            handlerMovieNameFade.removeCallbacksAndMessages(null)
        } catch (_: Exception) {
        }
        try {
            handlerSeriesInfo.removeCallbacksAndMessages(null)
        } catch (_: Exception) {
        }
    }

    /**
     * Reloads the movies row from local storage. It cancels the previous load, waits 500 ms, fills
     * a list on the IO dispatcher, then updates the row on the main thread.
     */
    fun updateContinueWatchingMoviesAdapter(isCalledFrom:String) {

        try {
            movieRecentlyWatchedListenerJob?.cancel()
            movieRecentlyWatchedListenerJob?.cancelChildren()
        } catch (_: Exception) {
        }
        movieRecentlyWatchedListenerJob = lifecycleScope.launch(Dispatchers.Main) {  // Switch to Main context
            // The previous job was cancelled above, so calls less than 500 ms apart collapse into
            // a single load.
            delay(500)

            val continueWatchingList = ArrayList<ContinueWatchingMoviesSeriesClass>()

            // withContext returns only after the list has been filled, so reading it below on Main
            // sees the complete result.
            withContext(Dispatchers.IO) {
                loadContinueWatchingMovies(continueWatchingList)
            }

            // An empty result empties and hides the row, moving focus off it if it was active.
            if (continueWatchingList.isEmpty()) {

                removeContinueWatchingMoviesAndNotifyAdapter()
            } else {

                // The preview shows the old count here; the second call after updateDataSet
                // recomputes it, so the title ends with the new count.
                showContinueWatchingMoviesRecyclerviewPreview()

                if(adapterContinueWatchingMovies!=null){
                    adapterContinueWatchingMovies?.updateDataSet(continueWatchingList)
                    // If the movies row is the active band, its first item is reselected and
                    // refocused after the update.
                    if(screenNumber==3){
                        binding?.rvMainContent?.setSelectedPosition(0)
                        binding?.rvMainContent?.requestFocus()
                    }
                    showContinueWatchingMoviesRecyclerviewPreview()

                }else{


                    // First load: build the adapter, then after 200 ms return focus to top picks
                    // if that is still the active band, and append the count. The preview above
                    // ran with no adapter attached, so it added no count.
                    adapterContinueWatchingMovies = ContinueWatchingMoviesSeriesAdapter(
                        contextt!!, continueWatchingList, binding?.posterBGColorPalleteView!!,
                        lifecycleScope, rq, fr, dt, df, elv, fmw, ukd, unad, uk, una,
                        AppConst.rowIndexContinueWatching, loginPreferencesSharedPref, "movies",Common.repo)

                    binding?.rvMainContent?.adapter = adapterContinueWatchingMovies
                    delay(200)
                    try {
                    if(screenNumber==2){
                        binding?.rvTopAdded?.requestFocus()
                    }
                    }catch (_: Exception){}

                    showContinueWatchingMoviesSeriesCount("movie",adapterContinueWatchingMovies?.itemCount ?: 0)

                }

            }
        }
    }

    /**
     * Series counterpart, with the same cancel, delay and IO load. An adapter is created only the
     * first time; later lists go through updateDataSet and may move focus.
     */
    fun updateContinueWatchingSeriesAdapter(isCalledFrom: String) {
        try {
            seriesRecentlyWatchedListenerJob?.cancel()
            seriesRecentlyWatchedListenerJob?.cancelChildren()
        } catch (e: Exception) {

        }
        seriesRecentlyWatchedListenerJob = lifecycleScope.launch(Dispatchers.Main) {
            delay(500)
            val list = ArrayList<ContinueWatchingMoviesSeriesClass>()
            withContext(Dispatchers.IO) {

                loadContinueWatchingSeries(list)

            }
            if (list.isNotEmpty()) {

                showContinueWatchingSeriesRecyclerviewPreview()


                if (adapterContinueWatchingSeries == null) {

                    adapterContinueWatchingSeries = ContinueWatchingMoviesSeriesAdapter(
                        contextt!!,
                        list,
                        binding?.posterBGColorPalleteView!!,
                        lifecycleScope,
                        rq,
                        fr,
                        dt,
                        df,
                        elv,
                        fmw,
                        ukd,
                        unad,
                        uk,
                        una,
                        AppConst.rowIndexContinueWatching,
                        loginPreferencesSharedPref,
                        "series",
                        Common.repo
                    )

                    binding?.rvContinueWatchingSeries?.adapter =
                        adapterContinueWatchingSeries


                } else {

                    adapterContinueWatchingSeries?.updateDataSet(list)

                    // After an update on screen 4, the first series item takes focus. On screen 3,
                    // focus moves to series only under the condition below.
                    if (screenNumber == 4) {
                        binding?.rvContinueWatchingSeries?.setSelectedPosition(0)
                        binding?.rvContinueWatchingSeries?.requestFocus()
                    } else if (screenNumber == 3) {
                        // Move focus to the series row only when the movies row has nothing to show
                        if (adapterContinueWatchingMovies?.itemCount == null || adapterContinueWatchingMovies?.itemCount == 0) {
                            binding?.rvContinueWatchingSeries?.setSelectedPosition(0)
                            binding?.rvContinueWatchingSeries?.requestFocus()
                        }
                    }

                }


            } else {

                removeContinueWatchingSeriesAndNotifyAdapter()


            }

        }
    }

    /**
     * Forwards to the top-picks adapter; it throws if called before recentlyAddedAdapterSet has
     * run.
     */
    fun updateFavoriteStatusInPopUpWindow() {

        adapterRecentlyAdded.updateFavoriteStatusInPopUpWindow()
    }

    /**
     * Day threshold for the check in watchNowButtonClickedForMovie, fixed at 0.
     */
    fun ux(): Int {

        return 0
    }

    /**
     * Cancelling the password dialog does nothing. The stored position and type stay until the
     * next adult click.
     */
    override fun onCancelButtonPressed() {


    }

    /**
     * Focus listener for the watch and trailer buttons, told apart by the tags "watch_now" and
     * "watch_trailer". Gaining focus selects the button and turns its text white. Losing focus
     * deselects it and restores the theme's text_color, resolved from the fragment's context each
     * time.
     */
    inner class OnFocusChangeAccountListenerMain : View.OnFocusChangeListener {
        override fun onFocusChange(view: View?, hasFocus: Boolean) {

            if (hasFocus) {

                try {
                    when {
                        view?.tag == "watch_now" -> {

                            binding?.button?.isSelected = true
                            binding?.button?.setTextColor(ResourcesCompat.getColor(resources, R.color.white, null))
                        }

                        view?.tag == "watch_trailer" -> {

                            binding?.buttonTrailer?.isSelected = true
                            binding?.buttonTrailer?.setTextColor(ResourcesCompat.getColor(resources, R.color.white, null))
                        }
                    }
                } catch (e: Exception) {
                }
            } else {
                val colorAccordingToTheme = Common.getColorAccordingToTheme(
                    context,
                    R.attr.text_color
                )
                try {
                    when {
                        view?.tag == "watch_now" -> {

                            binding?.button?.isSelected = false
                            binding?.button?.setTextColor(colorAccordingToTheme)
                        }

                        view?.tag == "watch_trailer" -> {

                            binding?.buttonTrailer?.isSelected = false
                            binding?.buttonTrailer?.setTextColor(colorAccordingToTheme)
                        }
                    }
                } catch (e: Exception) {
                }

            }
        }
    }

}
