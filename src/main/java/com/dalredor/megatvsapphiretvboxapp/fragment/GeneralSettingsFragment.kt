/*
 * Builds the general settings screen as a list of rows, each pairing a title and icon with the
 * current value of one setting. Those values come from the hosting SettingsActivity's preference
 * objects and from Common helpers, and each is turned into a display string. The rows are
 * collected in a fixed order into SettingsSubOptionsModel entries and handed to
 * GeneralSettingsAdapter. The list is shown in a DpadRecyclerView tuned for remote-control
 * navigation. The code casts its context to SettingsActivity, so the fragment must be hosted
 * there, and requestFocusFirstItem only has an effect once onCreateView has created the binding.
 */
package com.dalredor.megatvsapphiretvboxapp.fragment

import android.animation.ObjectAnimator
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.activity.SettingsActivity
import com.dalredor.megatvsapphiretvboxapp.adapter.GeneralSettingsAdapter
import com.dalredor.megatvsapphiretvboxapp.databinding.FragmentGeneralSettingsBinding
import com.dalredor.megatvsapphiretvboxapp.model.SettingsSubOptionsModel
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import com.rubensousa.dpadrecyclerview.DpadRecyclerView
import com.rubensousa.dpadrecyclerview.ParentAlignment
import com.rubensousa.dpadrecyclerview.ExtraLayoutSpaceStrategy

class GeneralSettingsFragment: Fragment() {
    /**
     * Assigned in onCreateView and null before that.
     */
    var binding: FragmentGeneralSettingsBinding? = null
    /**
     * Replaced with a new adapter each time setupGeneralSettingsRecyclerview runs.
     */
    var generalSettingsAdapter: GeneralSettingsAdapter? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentGeneralSettingsBinding.inflate(inflater, container, false)
        // Must follow the binding assignment, because the setup configures
        // binding.rvGeneralSettings through null-safe calls that would otherwise skip all list
        // configuration.
        setupGeneralSettingsRecyclerview()
        return binding?.root
    }

    /**
     * Moves focus to the list view itself. It does nothing before the view exists, and any
     * exception thrown while requesting focus is swallowed.
     */
    fun requestFocusFirstItem() {
        try {
            if (binding?.rvGeneralSettings != null) {
                binding?.rvGeneralSettings!!.requestFocus()
            }
        }catch (e: Exception) {}
    }

    fun setupGeneralSettingsRecyclerview() {
        // Reads from settingsSharedPrefs, a different preference object from the sharedPrefs used
        // below. A missing key yields "".
        val streamFormatType = (context as SettingsActivity).settingsSharedPrefs?.getString(AppConst.LOGIN_PREF_ALLOWED_FORMAT,"") ?: ""
        var streamFormatTypeValue = ""
        // Both "" and "ts" show MPEGTS and "m3u8" shows HLS. Any other stored value leaves the
        // string empty, so that row shows a blank value.
        when (streamFormatType) {
            "" -> {
                streamFormatTypeValue = "MPEGTS (.ts)"
            }
            "ts" -> {
                streamFormatTypeValue = "MPEGTS (.ts)"
            }
            "m3u8" -> {
                streamFormatTypeValue = "HLS (.m3u8)"
            }
        }
        // The result is unwrapped with !! below, so the activity's sharedPrefs must already be
        // initialised. The same holds for the autoplay and auto clear cache reads.
        val activeSubtitle = (context as SettingsActivity).sharedPrefs?.getBoolean(AppConst.LOGIN_PREF_ACTIVE_SUBTITLES,AppConst.defaultActiveSubtitles)
        var activeSubtitleValue = ""
        if(activeSubtitle!!) {
            activeSubtitleValue = getString(R.string.enabled)
        } else {
            activeSubtitleValue = getString(R.string.disabled)
        }
        val autoPlayVideoValue = (context as SettingsActivity).sharedPrefs?.getBoolean(AppConst.LOGIN_PREF_AUTOPLAY_VIDEOS,AppConst.defaultAutoPlayVideos)
        var autoPlayVideoValueNew = ""
        if(autoPlayVideoValue!!) {
            autoPlayVideoValueNew = getString(R.string.enabled)
        } else {
            autoPlayVideoValueNew = getString(R.string.disabled)
        }
        // When the feature flag is off, this string stays "" and the matching row is also skipped
        // further down.
        val autoUpdateContentStatus = if(AppConst.ENABLE_AUTO_UPDATE_CONTENT_FEATURE) {
            if(Common.checkAutoUpdateContentStatus(requireContext())){
                getString(R.string.enabled)
            } else {
                getString(R.string.disabled)
            }
        } else {
            ""
        }
        val autoClearCache = (context as SettingsActivity).sharedPrefs?.getBoolean(AppConst.LOGIN_PREF_AUTO_CLEAR_CACHE,AppConst.defaultAutoClearCache)
        var autoClearCacheValue = ""
        if(autoClearCache!!) {
            autoClearCacheValue = getString(R.string.enabled)
        } else {
            autoClearCacheValue = getString(R.string.disabled)
        }
        // Stays 0 when the storage mode is neither Firebase nor local, or when counting throws.
        var totalNumberOfWatchingHistoryValue = 0
        if (Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_FIREBASE) {
            try {
                // Sums three in-memory lists. For example, 2 live, 3 movies and 1 series give 6.
                totalNumberOfWatchingHistoryValue =
                    AppConst.liveRecentList.size + AppConst.movieRecentList.size + AppConst.continueWatchingSeriesListFromFirebase.size
            } catch (e: Exception) {
            }
        } else if (Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_LOCAL) {
            try {
                // Counts recently watched live streams. The inner try keeps that count if the
                // continue-watching query fails. For example, 4 live plus a failing second query
                // still gives 4.
                totalNumberOfWatchingHistoryValue =
                    Common.getRepo()?.getAllRecentlyWatchedLiveStreams()?.size ?: 0
                try {
                    totalNumberOfWatchingHistoryValue += (Common.getRepo()?.getAllStreamsFromRecentWatchForContinueWatchingAdapter()
                        ?: ArrayList()).size
                } catch (e: Exception) {
                }
            } catch (e: Exception) {
            }
        }
        // Every mode other than local is labelled Cloud Storage, including the case where no mode
        // matched above.
        val appStoragePreferencesValue = if(Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_LOCAL) "Local Storage" else "Cloud Storage"
        var watchingHistoryItemString = getString(R.string.item)
        // Only counts above 1 use the plural form, so 0 and 1 show "item" and 2 shows "items".
        if (totalNumberOfWatchingHistoryValue > 1) {
            watchingHistoryItemString = getString(R.string.items)
        }
        // Falls back to AppConst.USER_AGENT when the key is missing. It becomes "" only when
        // sharedPrefs is null.
        val userAgent =
            (context as SettingsActivity).sharedPrefs?.getString(AppConst.LOGIN_PREF_USER_AGENT, AppConst.USER_AGENT) ?: ""
        val languageValue =
            (context as SettingsActivity).sharedPrefs?.getString(AppConst.LOGIN_PREF_SELECTED_LANGUAGE, AppConst.DEFAULT_LANGUAGE) ?: ""
        // The order of the add calls below is the order the rows appear on screen.
        val settingsSubOptionsList = ArrayList<SettingsSubOptionsModel>()
        // Check whether google play service is available or not on the device
        if (Common.checkGooglePlayServicesAvailability(requireContext())) {
            // This row only exists when Google Play services are available. Its value reflects the
            // draw-over-other-apps permission, not a notification setting.
            val drawOverOtherAppsStatus = if (Common.getDrawOverOtherAppsPermissionStatus(
                    requireContext()
                )
            ) getString(R.string.allowed) else getString(R.string.not_allowed)
            // Each row takes a title, an icon, a key string unique to that row, and the value text
            // shown for it.
            settingsSubOptionsList.add(
                SettingsSubOptionsModel(
                    getString(R.string.allow_push_notifications),
                    R.drawable.icon_push_notifications,
                    "fragment_allow_push_notifications",
                    drawOverOtherAppsStatus
                )
            )
        }
        settingsSubOptionsList.add(
            SettingsSubOptionsModel(
                getString(R.string.stream_format),
                R.drawable.icon_stream_format_live,
                "fragment_stream_format",
                streamFormatTypeValue
            )
        )
        settingsSubOptionsList.add(
            SettingsSubOptionsModel(
                getString(R.string.subtitle_tracks),
                R.drawable.icon_subtitles,
                "fragment_active_subtitle",
                activeSubtitleValue
            )
        )
        // The value here is a fixed description, not a stored preference.
        settingsSubOptionsList.add(
            SettingsSubOptionsModel(
                getString(R.string.sort_by),
                R.drawable.icon_sorting,
                "fragment_sort",
                getString(R.string.live_channels_movies_series)
            )
        )
        settingsSubOptionsList.add(
            SettingsSubOptionsModel(
                getString(R.string.autoplay_next_episode),
                R.drawable.icon_autoplay_next_episode,
                "fragment_autoplay_next_episode",
                autoPlayVideoValueNew
            )
        )
        // Added only under the same flag that computed autoUpdateContentStatus, so an empty status
        // is never shown. It reuses the autoplay icon.
        if(AppConst.ENABLE_AUTO_UPDATE_CONTENT_FEATURE) {
            settingsSubOptionsList.add(
                SettingsSubOptionsModel(
                    getString(R.string.auto_update_content),
                    R.drawable.icon_autoplay_next_episode,
                    "fragment_auto_update_content",
                    autoUpdateContentStatus
                )
            )
        }

        // Only the exact string "visible" maps to Show. Any other status, including an unexpected
        // one, maps to Hide. Unlike the other rows, the title is a literal rather than a string
        // resource.
        if(AppConst.SHOW_HIDE_COLLAPSIBLE_SIDEBAR_IN_SETTINGS) {
            val collapsibleSidebarMenuStatus = if(Common.getCollapsibleSidebarMenuVisibilityStatus(requireContext()) == "visible")
                getString(R.string.show) else  getString(R.string.hide)
            settingsSubOptionsList.add(
                SettingsSubOptionsModel(
                    "Collapsible Sidebar Menu",
                    R.drawable.icon_collapsible_sidebar_menu,
                    "fragment_collapsible_sidebar_menu",
                    collapsibleSidebarMenuStatus
                )
            )
        }

        settingsSubOptionsList.add(
            SettingsSubOptionsModel(
                getString(R.string.auto_clear_cache),
                R.drawable.icon_auto_clear_cache,
                "fragment_auto_clear_cache",
                autoClearCacheValue
            )
        )
        // The value combines the count and the word, for example "6 items" or "1 item".
        settingsSubOptionsList.add(
            SettingsSubOptionsModel(
                getString(R.string.watching_history),
                R.drawable.icon_watching_history,
                "fragment_watching_history",
                "$totalNumberOfWatchingHistoryValue $watchingHistoryItemString"
            )
        )
            // Added in every storage mode, unlike the conditional rows above.
            settingsSubOptionsList.add(
                SettingsSubOptionsModel(
                    getString(R.string.app_storage_preferences),
                    R.drawable.icon_app_storage_preferences,
                    "fragment_app_storage_preferences",
                    appStoragePreferencesValue
                )
            )
        settingsSubOptionsList.add(
            SettingsSubOptionsModel(
                getString(R.string.user_agent),
                R.drawable.icon_user_agent,
                "fragment_user_agent",
                userAgent
            )
        )
        settingsSubOptionsList.add(
            SettingsSubOptionsModel(
                getString(R.string.mi_language),
                R.drawable.icon_app_language,
                "fragment_language",
                languageValue
            )
        )
        // The adapter is created from the finished list, so all rows must be added before this
        // line.
        generalSettingsAdapter = GeneralSettingsAdapter(requireContext(), settingsSubOptionsList)

        // The width is read when the layout asks for extra space, so it reflects the measured list
        // at that moment rather than its size at setup time.
        binding?.rvGeneralSettings?.setExtraLayoutSpaceStrategy(object : ExtraLayoutSpaceStrategy {
            // Keep half the list width laid out as extra space before the start
            override fun calculateStartExtraLayoutSpace(state: RecyclerView.State): Int {
                return binding?.rvGeneralSettings?.width!!/2
            }
            override fun calculateEndExtraLayoutSpace(state: RecyclerView.State): Int {
                return 0
            }
        })
        // The offset is computed by Common.convertPixeltoDp from an input of 0 and passed as the
        // alignment offset.
        val offset = Common.convertPixeltoDp(0,requireContext())
        // Uses the MIN edge with a fraction of 0.5f. The remaining two flags are passed as true
        // and false.
        val scrollPivot =  ParentAlignment(
            ParentAlignment.Edge.MIN,
            offset,
            0.5f,
            true,
            false
        )
        binding?.rvGeneralSettings?.setParentAlignment(scrollPivot, true)
        val interpolator: Interpolator = LinearInterpolator()
        // Every D-pad smooth scroll uses the same linear interpolator and a fixed 200 ms, whatever
        // the distance dx or dy.
        binding?.rvGeneralSettings?.setSmoothScrollBehavior(object : DpadRecyclerView.SmoothScrollByBehavior {
            override fun configSmoothScrollByInterpolator(dx: Int, dy: Int): Interpolator? {
                return interpolator
            }
            override fun configSmoothScrollByDuration(dx: Int, dy: Int): Int {
                return 200
            }
        })
        // Declares that the list's size does not change with adapter content.
        binding?.rvGeneralSettings?.setHasFixedSize(true)
        // Stops D-pad focus from escaping the list past its first or last item, which keeps
        // navigation inside the settings rows.
        binding?.rvGeneralSettings?.setFocusOutAllowed(false, false)
        binding?.rvGeneralSettings?.adapter = generalSettingsAdapter
        // The listener body is empty, so finishing a layout triggers no action.
        binding?.rvGeneralSettings?.addOnLayoutCompletedListener(object : DpadRecyclerView.OnLayoutCompletedListener {
            override fun onLayoutCompleted(state: RecyclerView.State) {
            }
        })
    }

    /**
     * A focus listener that also holds helpers for scaling a view with animation.
     */
    inner class OnFocusChangeAccountListener : View.OnFocusChangeListener {
        override fun onFocusChange(v: View, hasFocus: Boolean) {
        }


        /**
         * Animates the view's scaleX from its current value to the target over 400 ms. Running it
         * alongside performScaleYAnimation with the same target scales the view uniformly.
         */
        private fun performScaleXAnimation(to: Float, v: View) {
            val objectAnimatorScaleX = ObjectAnimator.ofFloat(v, "scaleX", to)
            objectAnimatorScaleX.duration = 400
            objectAnimatorScaleX.start()
        }

        /**
         * Animates scaleY from its current value to the target over 400 ms, matching the duration
         * of the X animation so both axes finish together.
         */
        private fun performScaleYAnimation(to: Float, v: View) {
            val objectAnimatorScaleY = ObjectAnimator.ofFloat(v, "scaleY", to)
            objectAnimatorScaleY.duration = 400
            objectAnimatorScaleY.start()
        }
    }
}
