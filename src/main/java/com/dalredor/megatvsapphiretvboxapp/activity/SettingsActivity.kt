/*
 * Runs a three-pane settings screen driven by a D-pad remote. The panes are a menu list on the
 * left, a second pane for the chosen category and a third pane for a single option. Moving between
 * panes applies one of three ConstraintSets and fades shadow and back-arrow views over 300 ms.
 * screenNumber records the current pane, and every slide, back press and update method reads or
 * changes it, so it must stay in step with the applied ConstraintSet. onKeyDown throttles the
 * arrow keys and turns left and right into pane slides, with the directions swapped in
 * right-to-left locales. The public update methods slide back to pane 1 and then, after a delay,
 * write a new value into a row subtitle of the second pane's list.
 */
package com.dalredor.megatvsapphiretvboxapp.activity

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import android.window.OnBackInvokedDispatcher

import androidx.activity.OnBackPressedCallback
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.UpgradeAPKFragment
import com.dalredor.megatvsapphiretvboxapp.adapter.SettingsAdapter
import com.dalredor.megatvsapphiretvboxapp.databinding.ActivitySettingsBinding
import com.dalredor.megatvsapphiretvboxapp.fragment.AboutFragment
import com.dalredor.megatvsapphiretvboxapp.fragment.AllowPushNotificationsFragment
import com.dalredor.megatvsapphiretvboxapp.fragment.AppStoragePreferencesFragment
import com.dalredor.megatvsapphiretvboxapp.fragment.AutoClearCacheFragment
import com.dalredor.megatvsapphiretvboxapp.fragment.AutoPlayNextEpisodeFragment
import com.dalredor.megatvsapphiretvboxapp.fragment.AutoUpdateContentFragment
import com.dalredor.megatvsapphiretvboxapp.fragment.BufferSizeLimitFragment
import com.dalredor.megatvsapphiretvboxapp.fragment.ChannelsHistoryLimitFragment
import com.dalredor.megatvsapphiretvboxapp.fragment.CollapsibleSidebarMenuFragment
import com.dalredor.megatvsapphiretvboxapp.fragment.CustomizeFragment
import com.dalredor.megatvsapphiretvboxapp.fragment.EPGDaysFragment
import com.dalredor.megatvsapphiretvboxapp.fragment.EPGSettingsFragment
import com.dalredor.megatvsapphiretvboxapp.fragment.EPGSourceFragment
import com.dalredor.megatvsapphiretvboxapp.fragment.EPGTimelineFragment
import com.dalredor.megatvsapphiretvboxapp.fragment.FragmentOpenGL
import com.dalredor.megatvsapphiretvboxapp.fragment.FragmentOpenSL
import com.dalredor.megatvsapphiretvboxapp.fragment.GeneralSettingsFragment
import com.dalredor.megatvsapphiretvboxapp.fragment.LanguageFragment
import com.dalredor.megatvsapphiretvboxapp.fragment.ParentalControlFragment
import com.dalredor.megatvsapphiretvboxapp.fragment.PlayerDecoderFragment
import com.dalredor.megatvsapphiretvboxapp.fragment.PlayerSettingsFragment
import com.dalredor.megatvsapphiretvboxapp.fragment.ShowNetworkSpeedInPlayerFragment
import com.dalredor.megatvsapphiretvboxapp.fragment.SortingFragment
import com.dalredor.megatvsapphiretvboxapp.fragment.SpeedTestFragment
import com.dalredor.megatvsapphiretvboxapp.fragment.StreamFormatFragment
import com.dalredor.megatvsapphiretvboxapp.fragment.SubtitleFragment
import com.dalredor.megatvsapphiretvboxapp.fragment.SwitchThemeFragment
import com.dalredor.megatvsapphiretvboxapp.fragment.UserAgentFragment
import com.dalredor.megatvsapphiretvboxapp.fragment.VPNFragmentSettings
import com.dalredor.megatvsapphiretvboxapp.fragment.WatchingHistoryFragment
import com.dalredor.megatvsapphiretvboxapp.model.EPGSourcesModel
import com.dalredor.megatvsapphiretvboxapp.model.SettingsModel
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import com.rubensousa.dpadrecyclerview.DpadRecyclerView
import com.rubensousa.dpadrecyclerview.ExtraLayoutSpaceStrategy
import com.rubensousa.dpadrecyclerview.ParentAlignment

import java.util.ArrayList

/**
 * Starts with screenNumber at 0, which is the menu list, and onCreate puts focus on that list.
 */
class SettingsActivity : BaseActivity() {

    /**
     * Null until onCreate inflates it. Nearly every access uses safe calls, so a method called
     * earlier does nothing instead of throwing. The exception is the extra-layout-space callback
     * in setSettingsAdapter, which asserts non-null with !!.
     */
    var binding: ActivitySettingsBinding? = null
    var adapterSettings: SettingsAdapter? = null
    /**
     * Read again from rvSettings after every completed layout pass, so it stays null until the
     * first layout finishes.
     */
    var layoutManagerSettings: RecyclerView.LayoutManager? = null

    /**
     * Set in onCreate only when the app storage mode is Firebase. It stays null in every other
     * mode, and also when FirebaseDatabase.getInstance throws.
     */
    var ref: DatabaseReference? = null
    /**
     * The current pane: 0 is the menu list, 1 is the second pane and 2 is the third pane, and
     * backPressed also handles 3. Slides change it by exactly one step, so callers must start from
     * the pane each slide expects.
     */
    var screenNumber: Int = 0
        /**
         * Renaming the generated JVM setter avoids a signature clash with the explicit
         * setScreenNumber(Int) below. Both still write the same backing field.
         */
        @JvmName("assignScreenNumber") set
    /**
     * All three sets are filled in onCreate before any slide applies them. Pane 0 is cloned from
     * the inflated layout, and panes 1 and 2 come from their own layout resources.
     */
    var constraintSetScreen0 = ConstraintSet()
    var constraintSetScreen1 = ConstraintSet()
    var constraintSetScreen2 = ConstraintSet()

    /**
     * Time of the last accepted arrow key. All four directions share it, so a press in one
     * direction also throttles presses in the others.
     */
    private var DPADLastPressTimeVOD: Long = 0
    /**
     * Minimum gap in milliseconds between accepted up and down keys. A press inside the gap is
     * consumed and does not move the timestamp. For example, a press accepted at 1000 ms makes one
     * at 1100 ms swallowed, and the next one at 1150 ms is accepted.
     */
    private val DpadPauseTime = 150
    /**
     * Gap for the left and right keys. It is checked against the same shared timestamp as the up
     * and down gap.
     */
    private val DpadPauseTimeLeftRight = 150
    /**
     * Opened in onCreate from AppConst.LOGIN_SHARED_PREFERENCE and exposed through sharedPrefs.
     */
    private var loginSharedPreferences: SharedPreferences? = null
    /**
     * Opened in onCreate from AppConst.SETTINGS_SHARED_PREFERENCE and exposed through
     * settingsSharedPrefs.
     */
    private var settingsSharedPreferences: SharedPreferences? = null
    private val currentlySelectedFrag: String = ""

    /**
     * Kept as a string and matched against "true" by onKeyDown's down-key branch, so any other
     * text, such as "TRUE", counts as false.
     */
    var isLastItemInEPGSourcesAdapter: String = "false"
    /**
     * When false, the left and right keys return false from onKeyDown and no pane moves.
     * backPressed sets it back to true on every back press.
     */
    var shouldNavigateBetweenScreens: Boolean = true
        @JvmName("assignShouldNavigateBetweenScreens") set
    /**
     * Gates only the move from pane 1 to pane 2. Moving from pane 0 to pane 1 ignores it.
     */
    var shouldNavigateToRight: Boolean = true
        @JvmName("assignShouldNavigateToRight") set

    // Callers set these three in the setter-call form.
    fun setScreenNumber(value: Int) { screenNumber = value }
    fun setShouldNavigateBetweenScreens(value: Boolean) { shouldNavigateBetweenScreens = value }
    fun setShouldNavigateToRight(value: Boolean) { shouldNavigateToRight = value }


    /**
     * Registers the back handler: the platform callback on Android 13+, otherwise the
     * dispatcher callback.
     */
    private fun handleBackPress() {

        // API 33 is Android 13, where back goes through OnBackInvokedDispatcher. The callback is
        // registered at default priority and calls backPressed for every back event.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {

            onBackInvokedDispatcher.registerOnBackInvokedCallback(
                OnBackInvokedDispatcher.PRIORITY_DEFAULT) {
                backPressed()
            }
        } else {

            // Passing the activity as LifecycleOwner lets the dispatcher attach the callback while
            // the activity is started and remove it on destroy. The callback is created enabled,
            // so back always reaches backPressed.
            onBackPressedDispatcher.addCallback(
                this, // LifecycleOwner
                object : OnBackPressedCallback(true) {
                    override fun handleOnBackPressed() {
                        backPressed()
                    }
                })
        }
    }

    /**
     * Slides from pane 2 back to pane 1. It decrements screenNumber, unblocks focus on the menu
     * list, applies the pane-1 constraints and fades the third-pane shadow in over 300 ms. It then
     * focuses the second pane's first item and tells the third-pane fragment to hide its back
     * navigation. Every exception is swallowed, so a failure part-way leaves screenNumber already
     * decremented.
     */
    private fun screenNo1_dpadLEFT() {

        try {
            screenNumber--

            Common.animationCompleteCallback(binding?.layout)
            Common.unBlockFocus(binding?.rvSettings)

            constraintSetScreen1.applyTo(binding?.layout)

            val setAnim = AnimatorSet()
            setAnim.playTogether(
                ObjectAnimator.ofFloat(binding?.vThirdContainerShadow, "alpha", 0.0f, 1.0f))
            // Same 300 ms as the other pane slides. The update methods wait 500 ms before writing
            // subtitles, which is longer than this animation.
            setAnim.duration = 300
            setAnim.start()

            val generalSettingsFragment: Fragment? =
                supportFragmentManager.findFragmentById(R.id.fl_second_container_fragments)

            // Only the listed fragment types get requestFocusFirstItem. Any other type, or an
            // empty container, is passed over and nothing is focused in the second pane.
            when (generalSettingsFragment) {

                is GeneralSettingsFragment -> {

                    generalSettingsFragment.requestFocusFirstItem()
                }

                is PlayerSettingsFragment -> {

                    generalSettingsFragment.requestFocusFirstItem()
                }

                is AboutFragment -> {

                    generalSettingsFragment.requestFocusFirstItem()
                }

                is EPGSettingsFragment -> {

                    generalSettingsFragment.requestFocusFirstItem()
                }

                is CustomizeFragment -> {

                    generalSettingsFragment.requestFocusFirstItem()
                }

                is UpgradeAPKFragment -> {

                    // For the update fragment the slide continues on to pane 0. screenNo0_dpadLEFT
                    // decrements a second time (2 to 1 to 0) and returns focus to the menu list.
                    // The return also skips the third-pane step below.
                    screenNo0_dpadLEFT()
                    return
                }

            }

            val thirdContainerFragment: Fragment? =
                supportFragmentManager.findFragmentById(R.id.fl_third_container_fragments)

            // Each listed option fragment is told to hide its back navigation once pane 1 is
            // showing. Fragment types not listed here are left as they are.
            when (thirdContainerFragment) {

                is StreamFormatFragment -> {

                    thirdContainerFragment.hideBackNavigation()
                }

                is SubtitleFragment -> {

                    thirdContainerFragment.hideBackNavigation()
                }


                is CollapsibleSidebarMenuFragment -> {

                    thirdContainerFragment.hideBackNavigation()
                }

                is AllowPushNotificationsFragment -> {

                    thirdContainerFragment.hideBackNavigation()
                }

                is SortingFragment -> {

                    thirdContainerFragment.hideBackNavigation()
                }

                is AutoPlayNextEpisodeFragment -> {

                    thirdContainerFragment.hideBackNavigation()
                }

                is AutoUpdateContentFragment -> {

                    thirdContainerFragment.hideBackNavigation()
                }

                is AutoClearCacheFragment -> {

                    thirdContainerFragment.hideBackNavigation()
                }

                is WatchingHistoryFragment -> {

                    thirdContainerFragment.hideBackNavigation()
                }

                is AppStoragePreferencesFragment -> {

                    thirdContainerFragment.hideBackNavigation()
                }

                is ChannelsHistoryLimitFragment -> {

                    thirdContainerFragment.hideBackNavigation()
                }

                is UserAgentFragment -> {

                    thirdContainerFragment.hideBackNavigation()
                }

                is LanguageFragment -> {

                    thirdContainerFragment.hideBackNavigation()
                }

                is ShowNetworkSpeedInPlayerFragment -> {

                    thirdContainerFragment.hideBackNavigation()
                }

                is PlayerDecoderFragment -> {

                    thirdContainerFragment.hideBackNavigation()
                }

                is BufferSizeLimitFragment -> {

                    thirdContainerFragment.hideBackNavigation()
                }


                is FragmentOpenSL -> {

                    thirdContainerFragment.hideBackNavigation()
                }

                is FragmentOpenGL -> {

                    thirdContainerFragment.hideBackNavigation()
                }



                is EPGSourceFragment -> {

                    thirdContainerFragment.hideBackNavigation()
                }

                is EPGDaysFragment -> {

                    thirdContainerFragment.hideBackNavigation()
                }

                is EPGTimelineFragment -> {

                    thirdContainerFragment.hideBackNavigation()
                }

            }

        } catch (ex: Exception) {
        }
    }


    /**
     * Builds the left menu from SettingsModel entries, each holding a title, an icon and a tag
     * string. It then sets up the DpadRecyclerView's extra layout space, focus alignment,
     * smooth-scroll behaviour and adapter. Eight entries are always added, plus a VPN entry when
     * AppConst.ENABLE_VPN is set.
     */
    private fun setSettingsAdapter() {

        val listSettings = ArrayList<SettingsModel>()
        listSettings.add(
            SettingsModel(
                getString(R.string.general_settings),
                R.drawable.icon_general_settings,
                "fragment_general_settings"))
        listSettings.add(
            SettingsModel(getString(R.string.epg), R.drawable.icon_epg, "fragment_epg"))
        listSettings.add(
            SettingsModel(
                getString(R.string.parental_control),
                R.drawable.icon_parental_control,
                "fragment_parental_control"))
        listSettings.add(
            SettingsModel(
                getString(R.string.customize_categories),
                R.drawable.icon_customize_categories,
                "fragment_customize"))
        listSettings.add(
            SettingsModel(
                getString(R.string.player_settings),
                R.drawable.icon_player_settings,
                "fragment_player_settings"))
        listSettings.add(
            SettingsModel(
                getString(R.string.speed_test), R.drawable.icon_speed_test, "fragment_speed_test"))
        listSettings.add(
            SettingsModel(
                getString(R.string.switch_theme),
                R.drawable.icon_switch_theme,
                "fragment_switch_theme"))
        // The VPN entry goes just before the update entry, so its presence moves the update entry
        // from 0-based position 7 to position 8.
        if (AppConst.ENABLE_VPN) {
            listSettings.add(
                SettingsModel(
                    getString(R.string.vpn), R.drawable.icon_vpn_settings, "fragment_vpn"))
        }
        listSettings.add(
            SettingsModel(
                getString(R.string.check_app_update),
                R.drawable.icon_upgrade_apk,
                "fragment_upgrade_apk"))

        adapterSettings = SettingsAdapter(this, listSettings)

        binding?.apply {

            // Lays out extra views before the start edge equal to half the list's width, for
            // example 200 px for a 400 px list, and none after the end. The width is taken with
            // !!, so this throws if the binding or list is null when layout runs.
            rvSettings?.setExtraLayoutSpaceStrategy(object : ExtraLayoutSpaceStrategy {
                override fun calculateStartExtraLayoutSpace(state: RecyclerView.State): Int {

                    return binding?.rvSettings?.width!! / 2
                }

                override fun calculateEndExtraLayoutSpace(state: RecyclerView.State): Int {

                    return 0
                }

            })

        }

        // Puts the parent keyline at fraction 0.5 of the list with zero offset and Edge.MIN. The
        // fourth argument enables the fraction, so focused rows are kept toward the middle of the
        // list.
        val param = ParentAlignment(
            ParentAlignment.Edge.MIN,
            Common.convertPixeltoDp(0, this),
            0.5f,
            true,
            false
        )

        binding?.rvSettings?.setParentAlignment(param, true)

        // One LinearInterpolator instance is shared by every smooth scroll of the menu list.
        val interpolator = android.view.animation.LinearInterpolator()

        // Every smooth scroll runs linearly for 200 ms, whatever its dx and dy, so a long jump
        // takes as long as a one-row step.
        binding?.rvSettings?.setSmoothScrollBehavior(object : DpadRecyclerView.SmoothScrollByBehavior {
            override fun configSmoothScrollByInterpolator(dx: Int, dy: Int): Interpolator {

                return interpolator
            }

            override fun configSmoothScrollByDuration(dx: Int, dy: Int): Int {

                return 200
            }

        })

        // Tells the RecyclerView that adapter changes do not change its own size, so it can skip
        // re-measuring itself on item updates.
        binding?.rvSettings?.setHasFixedSize(true)
        // Focus cannot leave the list through either end, so up on the first row and down on the
        // last row stay inside the menu.
        binding?.rvSettings?.setFocusOutAllowed(false, false)
        binding?.rvSettings?.adapter = adapterSettings

        // The layout manager reference is refreshed after every layout pass, not captured once.
        binding?.rvSettings?.addOnLayoutCompletedListener(object : DpadRecyclerView.OnLayoutCompletedListener {
            override fun onLayoutCompleted(state: RecyclerView.State) {

                layoutManagerSettings = binding?.rvSettings?.layoutManager
            }

        })

    }


    /**
     * Moves one pane forward and reports whether the key was handled. From pane 0 it always moves
     * to 1 and returns true. From pane 1 it moves to 2 only when shouldNavigateToRight is true,
     * returning true when the third-pane fragment is one of the listed types. From pane 2, or from
     * pane 1 with the flag false, it returns false without moving.
     */
    private fun slideToNextPage(): Boolean {

        if (screenNumber == 0) {

            screenNumber++

            Common.animationCompleteCallback(binding?.layout)
            // Focus on the menu list is blocked while panes 1 and 2 are shown. screenNo0_dpadLEFT
            // and screenNo1_dpadLEFT unblock it again.
            Common.blockFocus(binding?.rvSettings)

            constraintSetScreen1.applyTo(binding?.layout)

            val setAnim = AnimatorSet()
            // The back arrow fades in and the second-pane shadow fades out over 300 ms.
            // screenNo0_dpadLEFT plays the reverse pair.
            setAnim.playTogether(
                ObjectAnimator.ofFloat(binding?.ivSecondContainerBackArrow, "alpha", 0.0f, 1.0f),
                ObjectAnimator.ofFloat(binding?.vSecondContainerShadow, "alpha", 1.0f, 0.0f))
            setAnim.duration = 300
            setAnim.start()

            try {

                val generalSettingsFragment: Fragment? =
                    supportFragmentManager.findFragmentById(R.id.fl_second_container_fragments)

                when (generalSettingsFragment) {

                    is GeneralSettingsFragment -> {

                        generalSettingsFragment.requestFocusFirstItem()
                        return true
                    }

                    is EPGSettingsFragment -> {

                        generalSettingsFragment.requestFocusFirstItem()
                        return true
                    }

                    is ParentalControlFragment -> {

                        generalSettingsFragment.requestFocusFirstItem()
                        return true
                    }

                    is CustomizeFragment -> {

                        generalSettingsFragment.requestFocusFirstItem()
                        return true
                    }

                    is PlayerSettingsFragment -> {

                        generalSettingsFragment.requestFocusFirstItem()
                        return true
                    }

                    is AboutFragment -> {

                        generalSettingsFragment.requestFocusFirstItem()
                        return true
                    }

                    is SpeedTestFragment -> {

                        generalSettingsFragment.requestFocusFirstItem()
                        return true
                    }

                    is SwitchThemeFragment -> {

                        generalSettingsFragment.requestFocusFirstItem()
                        return true
                    }

                    is VPNFragmentSettings -> {

                        generalSettingsFragment.requestFocusFirstItem()
                        return true
                    }

                    is UpgradeAPKFragment -> {

                        // Unlike the other cases, this one has no early return. It still reaches
                        // the return true below, so leaving pane 0 always reports the key as
                        // handled.
                        generalSettingsFragment.requestFocusFirstItem()
                    }

                }

            } catch (ex: Exception) {
            }

            return true
        } else if (screenNumber == 1 && shouldNavigateToRight) {

            screenNumber++

            Common.animationCompleteCallback(binding?.layout)
            Common.blockFocus(binding?.rvSettings)

            // Applies the pane-2 constraints to bring the third container into view. The
            // third-pane shadow then fades out, which screenNo1_dpadLEFT reverses.
            constraintSetScreen2.applyTo(binding?.layout)

            val setAnim = AnimatorSet()
            setAnim.playTogether(
                ObjectAnimator.ofFloat(binding?.vThirdContainerShadow, "alpha", 1.0f, 0.0f))
            setAnim.duration = 300
            setAnim.start()

            try {

                val thirdScreenFragment: Fragment? =
                    supportFragmentManager.findFragmentById(R.id.fl_third_container_fragments)

                // Returns true only when the third-pane fragment is one of these types. Otherwise
                // control falls through to the final return false.
                when (thirdScreenFragment) {

                    is StreamFormatFragment -> {

                        thirdScreenFragment.requestFocusFirstItem()
                        return true
                    }

                    is SubtitleFragment -> {

                        thirdScreenFragment.requestFocusFirstItem()
                        return true
                    }

                    is CollapsibleSidebarMenuFragment -> {

                        thirdScreenFragment.requestFocusFirstItem()
                        return true
                    }

                    is AllowPushNotificationsFragment -> {

                        thirdScreenFragment.requestFocusFirstItem()
                        return true
                    }

                    is SortingFragment -> {

                        thirdScreenFragment.requestFocusFirstItem()
                        return true
                    }

                    is AutoPlayNextEpisodeFragment -> {

                        thirdScreenFragment.requestFocusFirstItem()
                        return true
                    }

                    is AutoUpdateContentFragment -> {

                        thirdScreenFragment.requestFocusFirstItem()
                        return true
                    }

                    is AutoClearCacheFragment -> {

                        thirdScreenFragment.requestFocusFirstItem()
                        return true
                    }

                    is WatchingHistoryFragment -> {

                        thirdScreenFragment.requestFocusFirstItem()
                        return true
                    }

                    is AppStoragePreferencesFragment -> {

                        thirdScreenFragment.requestFocusFirstItem()
                        return true
                    }

                    is ChannelsHistoryLimitFragment -> {

                        thirdScreenFragment.requestFocusFirstItem()
                        return true
                    }

                    is UserAgentFragment -> {

                        thirdScreenFragment.requestFocusFirstItem()
                        return true
                    }

                    is LanguageFragment -> {

                        thirdScreenFragment.requestFocusFirstItem()
                        return true
                    }

                    is ShowNetworkSpeedInPlayerFragment -> {

                        thirdScreenFragment.requestFocusFirstItem()
                        return true
                    }

                    is PlayerDecoderFragment -> {

                        thirdScreenFragment.requestFocusFirstItem()
                        return true
                    }

                    is BufferSizeLimitFragment -> {

                        thirdScreenFragment.requestFocusFirstItem()
                        return true
                    }

                    is FragmentOpenSL -> {

                        thirdScreenFragment.requestFocusFirstItem()
                        return true
                    }

                    is FragmentOpenGL -> {

                        thirdScreenFragment.requestFocusFirstItem()
                        return true
                    }

                    is EPGSourceFragment -> {

                        thirdScreenFragment.requestFocusFirstItem()
                        return true
                    }

                    is EPGDaysFragment -> {

                        thirdScreenFragment.requestFocusFirstItem()
                        return true
                    }

                    is EPGTimelineFragment -> {

                        thirdScreenFragment.requestFocusFirstItem()
                        return true
                    }

                }

            } catch (ex: Exception) {
            }

        }

        return false
    }

    /**
     * Pane 1 goes back to 0 and pane 2 goes back to 1, and both return true. On pane 0 it returns
     * false, so onKeyDown reports the key as unhandled.
     */
    private fun slideToPreviousPage(): Boolean {

        if (screenNumber == 1) {

            screenNo0_dpadLEFT()
            return true
        } else if (screenNumber == 2) {

            screenNo1_dpadLEFT()
            return true
        }

        return false
    }

    /**
     * Re-enables pane navigation, then steps back one pane, or finishes the activity from pane 0.
     * Pane 3 is first reduced by 2, and screenNo0_dpadLEFT then decrements once more, so 3 ends at
     * 0 with the pane-0 layout applied.
     */
    fun backPressed() {

        if (!shouldNavigateBetweenScreens) {
            shouldNavigateBetweenScreens = true
        }



        if (screenNumber == 0) {

            finish()
        } else if (screenNumber == 1) {

            screenNo0_dpadLEFT()
        } else if (screenNumber == 2) {

            screenNo1_dpadLEFT()
        } else if (screenNumber == 3) {

            screenNumber-=2
            screenNo0_dpadLEFT()
        }

    }

    /**
     * Sets the second pane's title. A null title leaves the TextView showing empty text.
     */
    fun changeTitleOfFragment(title: String?) {

        try {

            binding?.tvSecondContainerTitle?.text = title

        } catch (ex: Exception) {
        }

    }

    /**
     * Passes the model to the edit popup of the EPG source fragment in the third container. Does
     * nothing when that container holds another fragment or none.
     */
    fun editEPGSource(epgSourcesModel: EPGSourcesModel?) {

        try {

            val epgSourceFragment: Fragment? =
                supportFragmentManager.findFragmentById(R.id.fl_third_container_fragments)

            if (epgSourceFragment is EPGSourceFragment) {

                epgSourceFragment.showEPGEditSourcePopUp(epgSourcesModel)
            }

        } catch (ex: Exception) {
        }
    }

    /**
     * The login preferences opened in onCreate; null if read before onCreate.
     */
    val sharedPrefs: SharedPreferences?
        get() {

        return loginSharedPreferences
    }

    /**
     * The settings preferences opened in onCreate; null if read before onCreate.
     */
    val settingsSharedPrefs: SharedPreferences?
        get() {

        return settingsSharedPreferences
    }

    /**
     * GONE also removes the overlay from layout, and showDialogShadow makes it VISIBLE again.
     */
    fun hideDialogShadow() {

        binding?.viewDialogShadow?.visibility = View.GONE
    }

    fun hideSoftKeyboard() {

        try {

            val inputMethodManager =
                getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            if (inputMethodManager.isActive) {

                currentFocus
            }

        } catch (e: Exception) {
        }
    }

    /**
     * The binding must be set as content before constraintSetScreen0 clones it. All three
     * ConstraintSets are filled before focus goes to the menu, so a key event never applies an
     * empty set. handleBackPress runs last.
     */
    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        binding = ActivitySettingsBinding.inflate(layoutInflater)
        setContentView(binding?.root)

        //retrieve loginSharedPreferences data
        loginSharedPreferences =
            getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, MODE_PRIVATE)
        settingsSharedPreferences =
            getSharedPreferences(AppConst.SETTINGS_SHARED_PREFERENCE, MODE_PRIVATE)

        //firebase instance
        if (Common.getAppStoragePreferenceMode(this) == AppConst.APP_STORAGE_PREF_MODE_FIREBASE) {

            // If getInstance throws, the exception is swallowed and ref stays null.
            try {
                ref = FirebaseDatabase.getInstance().reference
            } catch (ex: Exception) {
            }
        }

        // Cloned from the live layout, so it records the positions as first inflated, and those
        // are what screenNo0_dpadLEFT returns to.
        constraintSetScreen0.clone(binding?.layout)
        constraintSetScreen1.clone(this, R.layout.activity_settings_1)
        constraintSetScreen2.clone(this, R.layout.activity_settings_2)

        setSettingsAdapter()

        // Initial focus goes to the menu list, which matches screenNumber 0.
        binding?.rvSettings?.requestFocus()

        // Clears the shared AppConst flag each time this screen is created.
        AppConst.shouldAnimateFragmentOnResume = false

        handleBackPress()

    }

    /**
     * Throttles the four arrow keys against one shared timestamp and consumes any press that comes
     * within 150 ms of the last accepted one. Up goes to super once it passes the throttle. Down
     * handles the jump to the EPG refresh button and otherwise returns false without calling
     * super. Left and right slide panes when shouldNavigateBetweenScreens is true. All other keys
     * go to super.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {

        when (keyCode) {

            KeyEvent.KEYCODE_DPAD_UP -> {

                // For example, with the last accepted press at 10000 ms and this one at 10120 ms,
                // 120 is less than 150, so the key is consumed and the timestamp stays at 10000.
                if (System.currentTimeMillis() - DPADLastPressTimeVOD < DpadPauseTime) {
                    return true
                } else {
                    DPADLastPressTimeVOD = System.currentTimeMillis()
                }
            }

            KeyEvent.KEYCODE_DPAD_DOWN -> {

                if (System.currentTimeMillis() - DPADLastPressTimeVOD < DpadPauseTime) {
                    return true
                } else {
                    DPADLastPressTimeVOD = System.currentTimeMillis()
                }

                // The flag is compared as the string "true", not as a Boolean. The redirect to the
                // refresh button applies only when focus sits on an EPG source row and that row is
                // flagged as the last one. The fragment is looked up in the third container.
                if (currentFocus?.id == R.id.container_epg_source && isLastItemInEPGSourcesAdapter == "true") {

                    try {

                        val epgSourceFragmentInstance: Fragment? =
                            supportFragmentManager.findFragmentById(R.id.fl_third_container_fragments)
                        if (epgSourceFragmentInstance is EPGSourceFragment) {
                            epgSourceFragmentInstance.setFocusOnRefreshEpgSourceButton()
                            return true
                        }

                    } catch (e: Exception) {
                    }
                }

                // Any other down press is reported unhandled and is not passed to super.onKeyDown.
                return false
            }

            KeyEvent.KEYCODE_DPAD_LEFT -> {

                if (System.currentTimeMillis() - DPADLastPressTimeVOD < DpadPauseTimeLeftRight) {
                    return true
                } else {
                    DPADLastPressTimeVOD = System.currentTimeMillis()
                }

                if (shouldNavigateBetweenScreens) {

                    // In a right-to-left locale, left moves forward, so pressing left on pane 0
                    // opens pane 1.
                    return if (Common.isSelectedLocaleRTL(this)) {

                        slideToNextPage()
                    } else {

                        slideToPreviousPage()
                    }
                } else {

                    // With navigation disabled the key is reported unhandled, but the timestamp
                    // above has already been updated.
                    return false
                }

            }

            KeyEvent.KEYCODE_DPAD_RIGHT -> {

                if (System.currentTimeMillis() - DPADLastPressTimeVOD < DpadPauseTimeLeftRight) {
                    return true
                } else {
                    DPADLastPressTimeVOD = System.currentTimeMillis()
                }

                if (shouldNavigateBetweenScreens) {

                    // The mirror of the left key: in a right-to-left locale, right moves back a
                    // pane.
                    return if (Common.isSelectedLocaleRTL(this)) {

                        slideToPreviousPage()
                    } else {

                        slideToNextPage()
                    }
                } else {

                    return false
                }

            }

        }

        return super.onKeyDown(keyCode, event)
    }

    override fun onResume() {

        super.onResume()
    }

    /**
     * Slides back to pane 0. It decrements screenNumber, unblocks the menu list, applies the
     * initial constraints, fades the back arrow out and the second-pane shadow in over 300 ms, and
     * focuses the menu list. Because it decrements instead of setting 0, callers must be on pane 1
     * to land on 0, or lower pane 3 by 2 first as backPressed does.
     */
    fun screenNo0_dpadLEFT() {

        try {
            screenNumber--

            Common.animationCompleteCallback(binding?.layout)
            Common.unBlockFocus(binding?.rvSettings)

            constraintSetScreen0.applyTo(binding?.layout)

            val setAnim = AnimatorSet()
            setAnim.playTogether(
                ObjectAnimator.ofFloat(binding?.ivSecondContainerBackArrow, "alpha", 1.0f, 0.0f),
                ObjectAnimator.ofFloat(binding?.vSecondContainerShadow, "alpha", 0.0f, 1.0f))
            setAnim.duration = 300
            setAnim.start()

            binding?.rvSettings?.requestFocus()

        } catch (ex: Exception) {
        }

    }

    fun showDialogShadow() {

        binding?.viewDialogShadow?.visibility = View.VISIBLE
    }

    /**
     * Unlike the other update methods, it does not slide panes and waits only 100 ms. It then
     * writes the status into whichever second-pane row has focus. Nothing changes if no row has
     * focus or if the second pane is not GeneralSettingsFragment.
     */
    fun updateAllowPushNotificationSettings(permissionStatus: String?) {

        Handler(Looper.getMainLooper()).postDelayed({


            val settingsFragment: Fragment? =
                supportFragmentManager.findFragmentById(R.id.fl_second_container_fragments)

            if (settingsFragment is GeneralSettingsFragment) {

                val rvChild =
                    settingsFragment.binding?.rvGeneralSettings?.focusedChild

                rvChild?.findViewById<TextView>(R.id.tv_settings_subtitle)?.text = permissionStatus
            }

        }, 100)

    }

    /**
     * Slides from pane 2 back to pane 1, then after 500 ms writes the status into the focused row
     * of the general settings list. The row is looked up through focusedChild at that moment, so
     * the text lands on whichever row holds focus after the slide.
     */
    fun updateAutoClearCacheSettings(autoClearCacheStatus: String?) {

        screenNo1_dpadLEFT()

        Handler(Looper.getMainLooper()).postDelayed({


            val settingsFragment: Fragment? =
                supportFragmentManager.findFragmentById(R.id.fl_second_container_fragments)

            if (settingsFragment is GeneralSettingsFragment) {

                val rvChild =
                    settingsFragment.binding?.rvGeneralSettings?.focusedChild

                rvChild?.findViewById<TextView>(R.id.tv_settings_subtitle)?.text = autoClearCacheStatus
            }

        }, 500)
    }

    /**
     * With shouldNavigateScreen true, it slides back and updates the focused row like the other
     * update methods. With it false, it stays on the current pane and writes to attached child
     * index 4 of the general settings list. getChildAt counts attached views, not adapter
     * positions, so index 4 is the fifth setting only while the list's first row is its first
     * attached child.
     */
    fun updateAutoPLayNextEpisodeSettings(autoPlayNextEpisodeStatus: String?, shouldNavigateScreen: Boolean) {

        if (shouldNavigateScreen) {

            screenNo1_dpadLEFT()

            Handler(Looper.getMainLooper()).postDelayed({


                val settingsFragment: Fragment? =
                    supportFragmentManager.findFragmentById(R.id.fl_second_container_fragments)

                if (settingsFragment is GeneralSettingsFragment) {

                    val rvChild =
                        settingsFragment.binding?.rvGeneralSettings?.focusedChild

                    rvChild?.findViewById<TextView>(R.id.tv_settings_subtitle)?.text = autoPlayNextEpisodeStatus
                }

            }, 500)

        } else {

            Handler(Looper.getMainLooper()).postDelayed({


                val settingsFragment: Fragment? =
                    supportFragmentManager.findFragmentById(R.id.fl_second_container_fragments)

                if (settingsFragment is GeneralSettingsFragment) {

                    settingsFragment.binding?.rvGeneralSettings?.getChildAt(4)
                        ?.findViewById<TextView>(R.id.tv_settings_subtitle)?.text = autoPlayNextEpisodeStatus


                }

            }, 500)
        }

    }

    /**
     * Same pattern as updateAutoPLayNextEpisodeSettings, except that the non-navigating path
     * writes to attached child index 5, the sixth attached row.
     */
    fun updateAutoUpdateContentSettings(autoUpdateContentStatus: String?, shouldNavigateScreen: Boolean) {

        if (shouldNavigateScreen) {

            screenNo1_dpadLEFT()

            Handler(Looper.getMainLooper()).postDelayed({


                val settingsFragment: Fragment? =
                    supportFragmentManager.findFragmentById(R.id.fl_second_container_fragments)

                if (settingsFragment is GeneralSettingsFragment) {

                    val rvChild =
                        settingsFragment.binding?.rvGeneralSettings?.focusedChild

                    rvChild?.findViewById<TextView>(R.id.tv_settings_subtitle)?.text = autoUpdateContentStatus
                }

            }, 500)

        } else {

            Handler(Looper.getMainLooper()).postDelayed({


                val settingsFragment: Fragment? =
                    supportFragmentManager.findFragmentById(R.id.fl_second_container_fragments)

                if (settingsFragment is GeneralSettingsFragment) {

                    settingsFragment.binding?.rvGeneralSettings?.getChildAt(5)
                        ?.findViewById<TextView>(R.id.tv_settings_subtitle)?.text = autoUpdateContentStatus


                }

            }, 500)
        }

    }

    /**
     * Targets PlayerSettingsFragment's list instead of the general settings list. The buffer size
     * is written 500 ms after sliding back to pane 1.
     */
    fun updateBufferSizeLimitSettings(bufferSize: String?) {

        screenNo1_dpadLEFT()

        Handler(Looper.getMainLooper()).postDelayed({


            val settingsFragment: Fragment? =
                supportFragmentManager.findFragmentById(R.id.fl_second_container_fragments)

            if (settingsFragment is PlayerSettingsFragment) {

                val rvChild =
                    settingsFragment.binding?.rvPlayerSettings?.focusedChild

                rvChild?.findViewById<TextView>(R.id.tv_settings_subtitle)?.text = bufferSize
            }

        }, 500)

    }

    /**
     * Also raises AppConst.shouldNotifyLiveCategoriesAdapterForChannelHistoryLimitChanged straight
     * away, before the delayed subtitle update. The flag is set even when the second pane turns
     * out not to be the general settings fragment.
     */
    fun updateChannelsHistoryLimitSettings(channelsHistoryLimit: String?) {

        screenNo1_dpadLEFT()
        AppConst.shouldNotifyLiveCategoriesAdapterForChannelHistoryLimitChanged=true

        Handler(Looper.getMainLooper()).postDelayed({


            val settingsFragment: Fragment? =
                supportFragmentManager.findFragmentById(R.id.fl_second_container_fragments)

            if (settingsFragment is GeneralSettingsFragment) {

                val rvChild =
                    settingsFragment.binding?.rvGeneralSettings?.focusedChild

                rvChild?.findViewById<TextView>(R.id.tv_settings_subtitle)?.text = channelsHistoryLimit
            }

        }, 500)

    }

    /**
     * Writes the sidebar status into the focused general-settings row 500 ms after sliding back to
     * pane 1.
     */
    fun updateCollapsibleSidebarMenuSettings(sidebarVisibilityStatus: String?) {

        screenNo1_dpadLEFT()

        Handler(Looper.getMainLooper()).postDelayed({


            val settingsFragment: Fragment? =
                supportFragmentManager.findFragmentById(R.id.fl_second_container_fragments)

            if (settingsFragment is GeneralSettingsFragment) {

                val rvChild =
                    settingsFragment.binding?.rvGeneralSettings?.focusedChild

                rvChild?.findViewById<TextView>(R.id.tv_settings_subtitle)?.text = sidebarVisibilityStatus
            }

        }, 500)

    }


    /**
     * Slides back before checking the count, so null or empty input still moves to pane 1 but
     * leaves the subtitle unchanged.
     */
    fun updateContinueWatchingSettings(count: String?) {

        screenNo1_dpadLEFT()

        if (count.isNullOrEmpty()) return

        // Picks the unit word. "1" gives "1 item" and "5" gives "5 items"; any count not above 1
        // keeps the singular.
        var itemText = "item"

        try {

            if (Common.parseIntZero(count) > 1) {
                itemText = "items"
            }

        } catch (ex: Exception) {
        }

        Handler(Looper.getMainLooper()).postDelayed({


            val settingsFragment: Fragment? =
                supportFragmentManager.findFragmentById(R.id.fl_second_container_fragments)

            if (settingsFragment is GeneralSettingsFragment) {

                val rvChild =
                    settingsFragment.binding?.rvGeneralSettings?.focusedChild

                // The label uses the raw count string as passed in, not the parsed number.
                rvChild?.findViewById<TextView>(R.id.tv_settings_subtitle)?.text =
                    "$count $itemText"
            }

        }, 500)
    }

    /**
     * Writes the network-speed status into the focused row of the player settings list 500 ms
     * after sliding back to pane 1.
     */
    fun updateNetworkSpeedInPlayerSettings(showHideNetworkConnectionSpeed: String?) {

        screenNo1_dpadLEFT()

        Handler(Looper.getMainLooper()).postDelayed({


            val settingsFragment: Fragment? =
                supportFragmentManager.findFragmentById(R.id.fl_second_container_fragments)

            if (settingsFragment is PlayerSettingsFragment) {

                val rvChild =
                    settingsFragment.binding?.rvPlayerSettings?.focusedChild

                rvChild?.findViewById<TextView>(R.id.tv_settings_subtitle)?.text = showHideNetworkConnectionSpeed
            }

        }, 500)

    }


    /**
     * Same flow as updateOpenSLSettings: slide back, then after 500 ms update the focused row of
     * the player settings list.
     */
    fun updateOpenGLSettings(status: String?) {

        screenNo1_dpadLEFT()

        Handler(Looper.getMainLooper()).postDelayed({


            val settingsFragment: Fragment? =
                supportFragmentManager.findFragmentById(R.id.fl_second_container_fragments)

            if (settingsFragment is PlayerSettingsFragment) {

                val rvChild =
                    settingsFragment.binding?.rvPlayerSettings?.focusedChild

                rvChild?.findViewById<TextView>(R.id.tv_settings_subtitle)?.text = status
            }

        }, 500)

    }

    /**
     * Writes the status into the focused player-settings row 500 ms after the slide back to pane
     * 1.
     */
    fun updateOpenSLSettings(status: String?) {

        screenNo1_dpadLEFT()

        Handler(Looper.getMainLooper()).postDelayed({


            val settingsFragment: Fragment? =
                supportFragmentManager.findFragmentById(R.id.fl_second_container_fragments)

            if (settingsFragment is PlayerSettingsFragment) {

                val rvChild =
                    settingsFragment.binding?.rvPlayerSettings?.focusedChild

                rvChild?.findViewById<TextView>(R.id.tv_settings_subtitle)?.text = status
            }

        }, 500)

    }

    fun updateThirdFragmentTitle(title: String?) {


    }


    /**
     * Writes the chosen decoder into the focused row of the player settings list after sliding
     * back and waiting 500 ms.
     */
    fun updatePlayerDecoderSettings(decoder: String?) {

        screenNo1_dpadLEFT()

        Handler(Looper.getMainLooper()).postDelayed({


            val settingsFragment: Fragment? =
                supportFragmentManager.findFragmentById(R.id.fl_second_container_fragments)

            if (settingsFragment is PlayerSettingsFragment) {

                val rvChild =
                    settingsFragment.binding?.rvPlayerSettings?.focusedChild

                rvChild?.findViewById<TextView>(R.id.tv_settings_subtitle)?.text = decoder
            }

        }, 500)

    }


    /**
     * Writes the stream format into the focused general-settings row 500 ms after the slide back
     * to pane 1.
     */
    fun updateStreamFormatSettings(streamFormat: String?) {

        screenNo1_dpadLEFT()

        Handler(Looper.getMainLooper()).postDelayed({


            val settingsFragment: Fragment? =
                supportFragmentManager.findFragmentById(R.id.fl_second_container_fragments)

            if (settingsFragment is GeneralSettingsFragment) {

                val rvChild =
                    settingsFragment.binding?.rvGeneralSettings?.focusedChild

                rvChild?.findViewById<TextView>(R.id.tv_settings_subtitle)?.text = streamFormat
            }

        }, 500)

    }


    /**
     * Writes the subtitle status into the focused general-settings row after sliding back and
     * waiting 500 ms.
     */
    fun updateSubtitlesSettings(subtitleStatus: String?) {

        screenNo1_dpadLEFT()

        Handler(Looper.getMainLooper()).postDelayed({


            val settingsFragment: Fragment? =
                supportFragmentManager.findFragmentById(R.id.fl_second_container_fragments)

            if (settingsFragment is GeneralSettingsFragment) {

                val rvChild =
                    settingsFragment.binding?.rvGeneralSettings?.focusedChild

                rvChild?.findViewById<TextView>(R.id.tv_settings_subtitle)?.text = subtitleStatus
            }

        }, 500)

    }


    /**
     * Writes the user agent into the focused general-settings row 500 ms after sliding back. If a
     * different fragment fills the second pane, the text is dropped.
     */
    fun updateUserAgentSettings(userAgent: String?) {

        screenNo1_dpadLEFT()

        Handler(Looper.getMainLooper()).postDelayed({


            val settingsFragment: Fragment? =
                supportFragmentManager.findFragmentById(R.id.fl_second_container_fragments)

            if (settingsFragment is GeneralSettingsFragment) {

                val rvChild =
                    settingsFragment.binding?.rvGeneralSettings?.focusedChild

                rvChild?.findViewById<TextView>(R.id.tv_settings_subtitle)?.text = userAgent
            }

        }, 500)

    }

}
