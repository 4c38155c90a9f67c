package com.dalredor.megatvsapphiretvboxapp.fragment

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.Fragment
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.activity.DashboardTVActivity
import com.dalredor.megatvsapphiretvboxapp.adapter.MoviesSliderAdapter
import com.dalredor.megatvsapphiretvboxapp.adapter.SeriesCategoriesAdapter
import com.dalredor.megatvsapphiretvboxapp.databinding.FragmentSeriesBinding
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common

// This excerpt of SeriesFragment covers the D-pad key handling: it moves focus between the
// header, the slider and the main content, and opens or closes the quick actions sidebar.
//
// Members used here but declared in other parts of the class:
//   private fun checkQuickActionsSidebarVisibilityStatus()
//   private fun showQuickActionsSidebarText()
//   fun screenNo0_dpadUP()
//   fun screenNo1_dpadUP(isBackPressed: Boolean)
//   fun screenNo2_dpadUP(fromBackpress: Boolean)
class SeriesFragment : Fragment() {
    private var binding: FragmentSeriesBinding? = null
    var contextt: Context? = null
    private var currentlySelectedFocusedItemIndexSliderAdapter: Int = 0
    private val DpadPauseTime: Int
    private val DpadPauseTimeLeftRight: Int
    private var DPADLastPressTimeVOD: Long = 0
    private var seriesSliderAdapter: MoviesSliderAdapter? = null
    var seriesCategoriesAdapter: SeriesCategoriesAdapter? = null
    private var isSidebarOpened: Boolean = false
    private var screenNumber: Int = 0
    private var isReLoadingContent = false
    private var blockDPAD = false
    private val constraintSetMainContent = ConstraintSet()
    private val constraintSetHeadertitles = ConstraintSet()
    private val constraintSetQuickActionSidebar = ConstraintSet()
    private val constraintSetMainContent2 = ConstraintSet()

    /**
     * Returns true when the key is consumed here and false to let the activity's default focus
     * search handle it. The steps depend on `screenNumber`: 0 is the header, 1 the slider, 2 the
     * main content and 3 further down the main content.
     */
    fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        var currentFocus: View? = null
        try {
            currentFocus = activity?.currentFocus
            // Any failure here is swallowed, so key handling still runs, with `currentFocus`
            // possibly null.
            if (contextt != null && contextt is DashboardTVActivity) {
                val mainActivity = contextt as DashboardTVActivity
                mainActivity.checkProfileFragmentIsOpen()
            }
        } catch (e: Exception) {
        }

        when (keyCode) {
            KeyEvent.KEYCODE_DPAD_UP -> {
                try {
                    // Up and Down share one timestamp and skip the pause only while focus is on
                    // one of the two sidebar buttons. Presses within `DpadPauseTime` ms of the
                    // last handled one are consumed and do nothing.
                    if (currentFocus == null || currentFocus.id != R.id.iv_view_all_categories) {
                        if (currentFocus == null || currentFocus.id != R.id.iv_sort) {
                            val currentTime = System.currentTimeMillis()
                            if (currentTime - DPADLastPressTimeVOD < DpadPauseTime) {
                                return true
                            }
                            DPADLastPressTimeVOD = currentTime
                        }
                    }

                    if (screenNumber == 0) {
                        // From the series tab itself Up is consumed without moving, because
                        // nothing sits above the header.
                        if (currentFocus == null || currentFocus.id != R.id.tab_series) {
                            screenNo0_dpadUP()
                        }
                        return true
                    } else if (screenNumber == 1) {
                        // In the slider, Up from the sort button moves to the other sidebar button
                        // instead of leaving the slider.
                        if (currentFocus != null && currentFocus.id == R.id.iv_sort) {
                            binding?.ivViewAllCategories?.requestFocus()
                        } else {
                            screenNo0_dpadUP()
                        }
                        return true
                    } else if (screenNumber == 2) {
                        screenNo1_dpadUP(false)
                        return true
                    } else if (screenNumber == 3) {
                        // This branch has no return, so it falls through to the final `return
                        // false` and the default focus search also runs.
                        screenNo2_dpadUP(false)
                    }
                } catch (e: Exception) {
                }
            }

            KeyEvent.KEYCODE_DPAD_DOWN -> {
                try {
                    // Without the dashboard activity nothing is handled here.
                    val mainActivity = contextt as? DashboardTVActivity
                        ?: return false
                    // Down is consumed while series content is loading or D-pad input is blocked,
                    // so focus cannot move into half-filled lists.
                    if (mainActivity.isLoadingSeriesContent || blockDPAD) {
                        return true
                    }

                    if (currentFocus == null || currentFocus.id != R.id.iv_view_all_categories) {
                        if (currentFocus == null || currentFocus.id != R.id.iv_sort) {
                            val currentTime = System.currentTimeMillis()
                            if (currentTime - DPADLastPressTimeVOD < DpadPauseTime) {
                                return true
                            }
                            DPADLastPressTimeVOD = currentTime
                        }
                    }

                    if (screenNumber == 0) {
                        try {
                            // `?:` binds tighter than `>`, so a null adapter counts as zero items
                            // and the slider is skipped.
                            if (seriesSliderAdapter != null && seriesSliderAdapter?.itemCount ?: 0 > 0) {
                                Common.animationCompleteCallback(binding?.layout_2)
                                Common.blockFocus(binding?.rvMainContent)
                                Common.unBlockFocus(binding?.rvSliderMovies)
                                (contextt as DashboardTVActivity).binding?.tabSeries?.setBackgroundResource(R.drawable.shape_header_titles_active)
                                binding?.rvSliderMovies?.requestFocus()
                                screenNumber++
                                return true
                            }
                            // With an empty slider, Down jumps straight from the header to the
                            // main content, so `screenNumber` goes from 0 to 2.
                            if (seriesCategoriesAdapter != null && seriesCategoriesAdapter?.itemCount ?: 0 > 0) {
                                Common.blockFocus(binding?.rvSliderMovies)
                                Common.unBlockFocus(binding?.rvMainContent)
                                // The first row may not be laid out yet. In that case the list
                                // itself takes focus.
                                if (binding?.rvMainContent?.getChildAt(0) != null) {
                                    binding?.rvMainContent?.setSelectedPosition(0)
                                    binding?.rvMainContent?.getChildAt(0)?.requestFocus()
                                } else {
                                    binding?.rvMainContent?.requestFocus()
                                }
                                screenNumber += 2
                            }
                        } catch (e: Exception) {
                        }
                        return true
                    } else if (screenNumber == 1) {
                        // Down from the view-all button is left to the default search and
                        // `screenNumber` stays at 1.
                        if (currentFocus == null || currentFocus.id != R.id.iv_view_all_categories) {
                            try {
                                Common.animationCompleteCallback(binding?.layout_2)
                                constraintSetMainContent.applyTo(binding?.layout_2)
                                (contextt as DashboardTVActivity).hideHeaderSection()
                                Common.blockFocus(binding?.rvSliderMovies)
                                Common.unBlockFocus(binding?.rvMainContent)
                                checkQuickActionsSidebarVisibilityStatus()
                                // Fade in the top and bottom shadows over the main content
                                val animatorSet = AnimatorSet()
                                animatorSet.playTogether(
                                    ObjectAnimator.ofFloat(binding?.viewParentTopShadow, "alpha", 0.0f, 1.0f),
                                    ObjectAnimator.ofFloat(binding?.viewParentBottomShadow, "alpha", 0.0f, 1.0f)
                                )
                                animatorSet.duration = 500L
                                animatorSet.start()
                                binding?.rvMainContent?.requestFocus()
                                screenNumber++
                            } catch (e: Exception) {
                            }
                            return true
                        } else {
                            return false
                        }
                    } else if (screenNumber != 2) {
                        return false
                    }

                    try {
                        // With a single category row there is nothing below it, so Down is
                        // consumed.
                        if (seriesCategoriesAdapter != null && seriesCategoriesAdapter?.itemCount == 1) {
                            return true
                        }
                        constraintSetMainContent2.applyTo(binding?.layout_2)
                        checkQuickActionsSidebarVisibilityStatus()
                        screenNumber += 1
                    } catch (e: Exception) {
                    }
                    // Returns false even after moving to screen 3, so the framework still carries
                    // focus down to the next row.
                    return false
                } catch (e: Exception) {
                    return false
                }
            }

            KeyEvent.KEYCODE_DPAD_LEFT -> {
                try {
                    if (isReLoadingContent) {
                        return true
                    }

                    // Inside a row, Left and Right are only rate limited, using the separate
                    // `DpadPauseTimeLeftRight` pause. The move itself is left to the default
                    // search.
                    if (currentFocus != null && currentFocus.id == R.id.rl_outer) {
                        val currentTime = System.currentTimeMillis()
                        if (currentTime - DPADLastPressTimeVOD < DpadPauseTimeLeftRight) {
                            return true
                        }
                        DPADLastPressTimeVOD = currentTime
                        return false
                    }

                    if (currentFocus != null && currentFocus.id == R.id.rl_outer_top_slider) {
                        // Only the last slider item opens the sidebar. With a null adapter the
                        // right side is -1, which an index of 0 or more never matches.
                        if (currentlySelectedFocusedItemIndexSliderAdapter == (seriesSliderAdapter?.itemCount ?: 0) - 1) {
                            // The sidebar opens only when the collapsible sidebar setting reads
                            // "visible" and `AppConst.SHOW_HIDE_COLLAPSIBLE_SIDEBAR_IN_SETTINGS`
                            // is set. Otherwise the key goes on to the checks below.
                            if (Common.getCollapsibleSidebarMenuVisibilityStatus(contextt) == "visible" && AppConst.SHOW_HIDE_COLLAPSIBLE_SIDEBAR_IN_SETTINGS) {
                                // In RTL layouts the sidebar sits past the last slider item to the
                                // left, so Left opens it. Right does the same for LTR layouts.
                                if (Common.isSelectedLocaleRTL(contextt)) {
                                    Common.animationCompleteCallback(binding?.layout_2)
                                    constraintSetQuickActionSidebar.applyTo(binding?.layout_2)
                                    try {
                                        // Focus the sidebar once its layout change has been applied
                                        Handler(Looper.getMainLooper()).postDelayed({
                                            binding?.ivViewAllCategories?.requestFocus()
                                            showQuickActionsSidebarText()
                                        }, 50L)
                                    } catch (e: Exception) {
                                    }
                                    return true
                                } else {
                                    // In LTR, Left from the last slider item is left to the
                                    // default search.
                                    return false
                                }
                            }
                        }
                    }

                    if ((currentFocus != null && currentFocus.id == R.id.iv_view_all_categories) || (currentFocus != null && currentFocus.id == R.id.iv_sort)) {
                        // Left leaves the sidebar only in LTR, restoring the header layout and
                        // focusing the slider. In RTL the key is consumed with no move, since
                        // nothing lies further left.
                        return if (!Common.isSelectedLocaleRTL(contextt)) {
                            Common.animationCompleteCallback(binding?.layout_2)
                            constraintSetHeadertitles.applyTo(binding?.layout_2)
                            binding?.rvSliderMovies?.requestFocus()
                            isSidebarOpened = false
                            true
                        } else {
                            true
                        }
                    } else if (currentFocus != null && currentFocus.id == R.id.cv_announcement) {
                        // Left walks the header icons. In RTL it goes from announcement to
                        // profile; in LTR it goes to VPN when enabled, otherwise to the series
                        // tab.
                        if (Common.isSelectedLocaleRTL(contextt)) {
                            (activity as DashboardTVActivity?)?.hideProfileFragment()
                            (contextt as DashboardTVActivity).binding?.cvProfile?.requestFocus()
                            return true
                        } else if (AppConst.ENABLE_VPN) {
                            (contextt as DashboardTVActivity).binding?.cvVpn?.requestFocus()
                            return true
                        } else {
                            (contextt as DashboardTVActivity).binding?.tabSeries?.apply {
                                // This restores the tab's normal selector background, which
                                // replaced the active shape when focus moved down.
                                setBackgroundResource(R.drawable.selector_header_titles)
                            }?.requestFocus()
                            return true
                        }
                    } else if (currentFocus != null && currentFocus.id == R.id.cv_vpn) {
                        // From VPN, LTR goes to refresh. RTL goes to announcement, or to profile
                        // when `AppConst.HARDCODED` is set.
                        return if (!Common.isSelectedLocaleRTL(contextt)) {
                            (contextt as DashboardTVActivity).binding?.cvRefresh?.requestFocus()
                            true
                        } else {
                            if (!AppConst.HARDCODED) {
                                (contextt as DashboardTVActivity).binding?.cvAnnouncement?.requestFocus()
                                return true
                            } else {
                                (activity as DashboardTVActivity?)?.hideProfileFragment()
                                (contextt as DashboardTVActivity).binding?.cvProfile?.requestFocus()
                                return true
                            }
                        }
                    } else if (currentFocus != null && currentFocus.id == R.id.cv_refresh) {
                        // From refresh, LTR goes to the series tab. RTL tries VPN, then
                        // announcement, then profile, in that order.
                        return if (!Common.isSelectedLocaleRTL(contextt)) {
                            (contextt as DashboardTVActivity).binding?.tabSeries?.apply {
                                setBackgroundResource(R.drawable.selector_header_titles)
                            }?.requestFocus()
                            true
                        } else {
                            if (AppConst.ENABLE_VPN) {
                                (contextt as DashboardTVActivity).binding?.cvVpn?.requestFocus()
                                return true
                            } else if (!AppConst.HARDCODED) {
                                (contextt as DashboardTVActivity).binding?.cvAnnouncement?.requestFocus()
                                return true
                            } else {
                                (activity as DashboardTVActivity?)?.hideProfileFragment()
                                (contextt as DashboardTVActivity).binding?.cvProfile?.requestFocus()
                                true
                            }
                        }
                    } else {
                        return false
                    }
                } catch (e: Exception) {
                    return false
                }
            }

            KeyEvent.KEYCODE_DPAD_RIGHT -> {
                try {
                    if (isReLoadingContent) {
                        return true
                    }

                    if (currentFocus != null && currentFocus.id == R.id.rl_outer) {
                        val currentTime = System.currentTimeMillis()
                        if (currentTime - DPADLastPressTimeVOD < DpadPauseTimeLeftRight) {
                            return true
                        }
                        DPADLastPressTimeVOD = currentTime
                        return false
                    }

                    if (currentFocus != null && currentFocus.id == R.id.rl_outer_top_slider) {
                        if (currentlySelectedFocusedItemIndexSliderAdapter == (seriesSliderAdapter?.itemCount ?: 0) - 1) {
                            if (Common.getCollapsibleSidebarMenuVisibilityStatus(contextt) == "visible" && AppConst.SHOW_HIDE_COLLAPSIBLE_SIDEBAR_IN_SETTINGS) {
                                if (!Common.isSelectedLocaleRTL(contextt)) {
                                    Common.animationCompleteCallback(binding?.layout_2)
                                    constraintSetQuickActionSidebar.applyTo(binding?.layout_2)
                                    binding?.ivViewAllCategories?.requestFocus()
                                    showQuickActionsSidebarText()
                                    return true
                                } else {
                                    return false
                                }
                            }
                        }
                    }

                    if ((currentFocus != null && currentFocus.id == R.id.iv_view_all_categories) || (currentFocus != null && currentFocus.id == R.id.iv_sort)) {
                        // This mirrors the Left handling: in RTL, Right closes the sidebar and
                        // refocuses the slider.
                        return if (Common.isSelectedLocaleRTL(contextt)) {
                            Common.animationCompleteCallback(binding?.layout_2)
                            constraintSetHeadertitles.applyTo(binding?.layout_2)
                            binding?.rvSliderMovies?.requestFocus()
                            isSidebarOpened = false
                            true
                        } else {
                            true
                        }
                    } else if (currentFocus != null && currentFocus.id == R.id.tab_movies) {
                        Common.blockFocus(binding?.rvSliderMovies)
                        Common.blockFocus(binding?.rvMainContent)
                    } else {
                        return false
                    }
                } catch (e: Exception) {
                    return false
                }
            }

            KeyEvent.KEYCODE_BACK -> {
                // Back is always consumed here, even when the context is not the dashboard
                // activity and nothing happens.
                val mainActivity = contextt as? DashboardTVActivity
                mainActivity?.backPressed()
                return true
            }
        }
        return false
    }
}
