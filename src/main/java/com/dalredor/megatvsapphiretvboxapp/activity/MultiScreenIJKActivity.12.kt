package com.dalredor.megatvsapphiretvboxapp.activity

import android.content.Context
import android.content.SharedPreferences
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintSet
import androidx.lifecycle.lifecycleScope
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.adapter.MultiPlayerCategoriesAdapter
import com.dalredor.megatvsapphiretvboxapp.adapter.MultiPlayerChannelsAdapter
import com.dalredor.megatvsapphiretvboxapp.databinding.ActivityMultiScreenBinding
import com.dalredor.megatvsapphiretvboxapp.model.LiveStreamCategoryIdDBModel
import com.dalredor.megatvsapphiretvboxapp.model.LiveStreamsDBModel
import com.dalredor.megatvsapphiretvboxapp.preference.IjkListPreference
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import com.dalredor.megatvsapphiretvboxapp.utils.FileMediaDataSource
import com.dalredor.megatvsapphiretvboxapp.utils.MeasureHelper
import com.dalredor.megatvsapphiretvboxapp.utils.SurfaceRenderView
import com.rubensousa.dpadrecyclerview.DpadRecyclerView
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import tv.danmaku.ijk.media.player.IjkMediaPlayer

/**
 * Multi-screen player activity with up to six layouts, one per ConstraintSet below, plus category
 * and channel pickers.
 */
class MultiScreenIJKActivity : BaseActivity() {

    var context: Context? = null

    private var loginSharedPreferences: SharedPreferences? = null

    private var rootBinding: ActivityMultiScreenBinding? = null

    /**
     * Layout N is applied with constraintSetMultiscreenLayoutN and tag "screenN" by the matching
     * onCreateLambda handler.
     */
    private var constraintSetMultiscreenLayout1: ConstraintSet = ConstraintSet()
    private var constraintSetMultiscreenLayout2: ConstraintSet = ConstraintSet()
    private var constraintSetMultiscreenLayout3: ConstraintSet = ConstraintSet()
    private var constraintSetMultiscreenLayout4: ConstraintSet = ConstraintSet()
    private var constraintSetMultiscreenLayout5: ConstraintSet = ConstraintSet()
    private var constraintSetMultiscreenLayout6: ConstraintSet = ConstraintSet()

    // Animation
    private var fade_in: Animation? = null
    private var fade_out: Animation? = null
    private var settingsBoxFadeIn: Animation? = null
    private var settingsBoxFadeOut: Animation? = null

    var liveListDetail: ArrayList<LiveStreamCategoryIdDBModel>? = null
    var liveListDetailAvailable: ArrayList<LiveStreamCategoryIdDBModel>? = null
    private var liveListDetailAvailableChannels: ArrayList<LiveStreamsDBModel>? = null

    private var customDialogLiveCategories: CustomDialogLiveCategories? = null
    private var customDialogLiveChannels: CustomDialogLiveChannels? = null

    private var rvCategories: DpadRecyclerView? = null

    private var multiPlayerCategoriesAdapter: MultiPlayerCategoriesAdapter? = null
    private var multiPlayerChannelsAdapter: MultiPlayerChannelsAdapter? = null


    private var containerLoadingCategories: LinearLayout? = null
    private var containerLoadingChannels: LinearLayout? = null

    private var tvNoLiveCategoryAvailable: TextView? = null
    private var tvNoLiveChannelAvailable: TextView? = null

    private var currentAPPType: String? = null

    private var headerFooterFinal: LinearLayout? = null
    private var hideShowHeaderFooterRunnable: Runnable? = null

    private var isCategoryPopupShowing: Boolean = false
    private var isFullScreenShowing: Boolean = false

    private var ukd: String? = null
    private var uk: String? = null
    private var una: String? = null
    private var elv: String? = null
    private var unad: String? = null
    private var fr: SimpleDateFormat? = null
    private var df: DateFormat? = null
    private var fmw: String? = null
    private var programTimeFormat: SimpleDateFormat? = null

    private fun initializeVariables() {
        liveListDetailAvailable = ArrayList()
        liveListDetail = ArrayList()

        //|------------- initialization ---------------|//
        val timeFormat = loginSharedPreferences?.getString(
            AppConst.LOGIN_PREF_TIME_FORMAT,
            AppConst.defaultTimeFormat
        )
        // loginSharedPreferences must be assigned before this runs; if it is null, getString is
        // skipped and the !! throws. Locale.US keeps the formatted digits ASCII whatever the
        // device locale.
        programTimeFormat = SimpleDateFormat(timeFormat!!, Locale.US)

        //Animation declare
        fade_in = AnimationUtils.loadAnimation(context, R.anim.player_fade_in_animation)
        fade_out = AnimationUtils.loadAnimation(context, R.anim.player_fade_out_animation)

        // RTL locales use the left-edge slide animations so the settings box mirrors the LTR
        // behaviour.
        if (Common.isSelectedLocaleRTL(context)) {
            settingsBoxFadeOut = AnimationUtils.loadAnimation(context, R.anim.subtitle_slide_out_left)
            settingsBoxFadeIn = AnimationUtils.loadAnimation(context, R.anim.subtitle_slide_in_left)
        } else {
            settingsBoxFadeOut = AnimationUtils.loadAnimation(context, R.anim.subtitle_slide_out_right)
            settingsBoxFadeIn = AnimationUtils.loadAnimation(context, R.anim.subtitle_slide_in_right)
        }
        // The lambda reads headerFooterFinal each time it runs, so it may be created before that
        // view is bound.
        hideShowHeaderFooterRunnable = Runnable {
            hideHeaderFooter(headerFooterFinal)
        }

        // Any app type other than M3U is treated as API.
        if (Common.getCurrentAPPType(context!!) == AppConst.TYPE_M3U) {
            currentAPPType = AppConst.TYPE_M3U
        } else {
            currentAPPType = AppConst.TYPE_API
        }
        val ukd1: String? = IjkListPreference.pZGV() + IjkListPreference.mv()
        elv = Common.ukde(ukd1)
        val unad1: String? = MeasureHelper.pnm()
        unad = Common.ukde(unad1)

        // Both formatters use the same pattern, for example "2024/01/31 13:05:00", with US digits.
        fr = SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US)
        df = SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US)
        try {
            // Libraries load before profiling begins. A link or other failure here is caught, so
            // the remaining fields below are still assigned.
            IjkMediaPlayer.loadLibrariesOnce(null)
            IjkMediaPlayer.native_profileBegin("libijkplayer.so")
        } catch (e: UnsatisfiedLinkError) {
        } catch (e: Exception) {
        }
        val ukd2: String? = FileMediaDataSource.apn()
        ukd = Common.ukde(ukd2)
        uk = Common.getApplicationName(context)
        una = context?.packageName
        val fmw1: String? = SurfaceRenderView.bCBhdXR() + IjkListPreference.mw()
        fmw = Common.ukde(fmw1)
    }

    private fun loadCategoriesFromDB() {
        lifecycleScope.launch(Dispatchers.Main)
        {
            containerLoadingCategories?.visibility = View.VISIBLE

            // The DB read fills liveListDetailAvailable off the main thread; views are touched
            // only after this returns on Main.
            withContext(Dispatchers.IO) {
                loadCategoriesFromDBData(this@MultiScreenIJKActivity)
            }

            // The adapter is built only outside M3U mode and only when the IO step produced at
            // least one category.
            if (Common.getCurrentAPPType(context!!) != AppConst.TYPE_M3U) {
                if (liveListDetailAvailable != null && liveListDetailAvailable!!.isNotEmpty()) {
                    multiPlayerCategoriesAdapter = MultiPlayerCategoriesAdapter(
                        this@MultiScreenIJKActivity,
                        liveListDetailAvailable!!, loginSharedPreferences,lifecycleScope
                    )
                    setupCategoriesRecyclerView()
                    containerLoadingCategories?.visibility = View.GONE
                    tvNoLiveCategoryAvailable?.visibility = View.GONE
                    rvCategories?.requestFocus()
                    isCategoryPopupShowing = true
                }
            }
        }
    }

    private fun loadChannelsFromDB(catID: String?) {
        lifecycleScope.launch (Dispatchers.Main) {
            containerLoadingChannels?.visibility = View.VISIBLE

            withContext(Dispatchers.IO) {
                loadChannelsFromDBData(catID, this@MultiScreenIJKActivity)
            }

            if (Common.getCurrentAPPType(context!!) != AppConst.TYPE_M3U) {
                containerLoadingChannels?.visibility = View.GONE
                if (liveListDetailAvailableChannels != null && liveListDetailAvailableChannels!!.isNotEmpty()) {
                    var isCustomFav = false
                    // Category IDs containing "custom" or equal to "-1" mark a custom/favourites
                    // list. For example, "-1" and "custom_3" give true, while "12" and null give
                    // false.
                    if (catID != null && (catID.contains("custom") || catID == "-1")) {
                        isCustomFav = true
                    }
                    multiPlayerChannelsAdapter = MultiPlayerChannelsAdapter(
                        this@MultiScreenIJKActivity,
                        liveListDetailAvailableChannels, isCustomFav,lifecycleScope
                    )
                    setupChannelsRecyclerView()
                } else {
                    // In non-M3U mode, an empty or null channel result shows the empty-state text
                    // instead of building an adapter.
                    tvNoLiveChannelAvailable?.visibility = View.VISIBLE
                }
                // The popup flag is set whether or not any channels were found.
                isCategoryPopupShowing = true
            }
        }
    }


    /**
     * Each back press undoes one level, in this order: full screen, then the channel dialog, then
     * the category dialog. Only when none of these applies are the players released and the
     * activity finished.
     */
    private fun onBackKeyPressed() {
        try {
            if (isFullScreenShowing) {
                smallScreenPlayerView()
            } else if (customDialogLiveChannels != null && customDialogLiveChannels!!.isShowing) {
                customDialogLiveChannels!!.dismiss()
            } else if (customDialogLiveCategories != null && customDialogLiveCategories!!.isShowing) {
                customDialogLiveCategories!!.dismiss()
            } else {
                // release(0) runs before finish() so it still executes while the activity is
                // alive.
                release(0)
                finish()
            }
        } catch (e: Exception) {
        }
    }

    /**
     * The view passed is the one before the target screen: "deafult" for screen1, screen1 for
     * screen2, and so on. If rootBinding is null, a null view is passed.
     */
    private fun onCreateLambda0(it: MultiScreenIJKActivity, v: View) {
        it.rootBinding.let { it2 ->
            it.selectLayout(it2?.deafult, "screen1", it.constraintSetMultiscreenLayout1)
        }
    }

    private fun onCreateLambda1(it: MultiScreenIJKActivity, v: View) {
        it.rootBinding.let { it2 ->
            it.selectLayout(it2?.screen1, "screen2", it.constraintSetMultiscreenLayout2)
        }
    }

    private fun onCreateLambda2(it: MultiScreenIJKActivity, v: View) {
        it.rootBinding.let { it2 ->
            it.selectLayout(it2?.screen2, "screen3", it.constraintSetMultiscreenLayout3)
        }
    }

    private fun onCreateLambda3(it: MultiScreenIJKActivity, v: View) {
        it.rootBinding.let { it2 ->
            it.selectLayout(it2?.screen3, "screen4", it.constraintSetMultiscreenLayout4)
        }
    }

    private fun onCreateLambda4(it: MultiScreenIJKActivity, v: View) {
        it.rootBinding.let { it2 ->
            it.selectLayout(it2?.screen4, "screen5", it.constraintSetMultiscreenLayout5)
        }
    }

    private fun onCreateLambda5(it: MultiScreenIJKActivity, v: View) {
        it.rootBinding.let { it2 ->
            it.selectLayout(it2?.screen5, "screen6", it.constraintSetMultiscreenLayout6)
        }
    }

}
