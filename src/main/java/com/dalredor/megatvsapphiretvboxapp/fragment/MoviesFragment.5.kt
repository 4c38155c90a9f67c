package com.dalredor.megatvsapphiretvboxapp.fragment

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import androidx.constraintlayout.widget.c_2
import androidx.fragment.app.p_2
import com.dalredor.megatvsapphiretvboxapp.R_2
import com.dalredor.megatvsapphiretvboxapp.activity.DashboardTVActivity
import com.dalredor.megatvsapphiretvboxapp.adapter.MovieCategoriesAdapter
import com.dalredor.megatvsapphiretvboxapp.adapter.MoviesSliderAdapter
import com.dalredor.megatvsapphiretvboxapp.databinding.FragmentMoviesBinding
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common

class MoviesFragment : p_2() {

    // Global
    internal var contextt: Context? = null

    private var binding: FragmentMoviesBinding? = null
    private var blockDPAD = false
    /**
     * One timestamp is shared by the up/down and left/right throttles, so a press in one axis
     * restarts the gap for the other.
     */
    private var DPADLastPressTimeVOD: Long = 0

    /**
     * Minimum gap in milliseconds between throttled up/down presses. At 0 every press passes, so
     * the throttle checks below reject nothing.
     */
    private val DpadPauseTime = 0
    /**
     * Minimum gap in milliseconds for left/right presses on rl_outer. At 0, as above, nothing is
     * rejected.
     */
    private val DpadPauseTimeLeftRight = 0

    // Adapters
    internal var movieCategoriesAdapter: MovieCategoriesAdapter? = null
    private var moviesSliderAdapter: MoviesSliderAdapter? = null

    // FocusManager
    private var screenNumber = 0

    /** Constraint sets for the header titles, quick actions sidebar and main content */
    private val constraintSetHeadertitles = c_2()
    private val constraintSetQuickActionSidebar = c_2()
    private val constraintSetMainContent = c_2()
    private val constraintSetMainContent2 = c_2()

    private var isSidebarOpened = false
    private var isReLoadingContent = false
    private var currentlySelectedFocusedItemIndexSliderAdapter = 0

    /**
     * Key codes are the Android KeyEvent values: 19 up, 20 down, 21 left, 22 right, 4 back. A
     * branch that ends without returning, or whose exception is swallowed, falls through to the
     * final false, which leaves the key to default focus handling.
     */
    fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        var currentFocus: View? = null
        try {
            currentFocus = activity?.currentFocus
            if (contextt is DashboardTVActivity) {
                (contextt as DashboardTVActivity).checkProfileFragmentIsOpen()
            }
        } catch (e: Exception) {
        }
        when (keyCode) {
            19 -> try {
                // Throttle repeated D-pad presses
                if (currentFocus?.id != R_2.id.iv_view_all_categories && currentFocus?.id != R_2.id.iv_sort) {
                    val currentTime = System.currentTimeMillis()
                    if (currentTime - DPADLastPressTimeVOD < DpadPauseTime) {
                        return true
                    }
                    DPADLastPressTimeVOD = currentTime
                }

                if (screenNumber == 0) {
                    // tab_movies is already the top row, so up there is consumed without moving
                    // focus.
                    if (currentFocus?.id != R_2.id.tab_movies) {
                        screenNo0_dpadUP()
                    }
                    return true
                } else if (screenNumber == 1) {
                    if (currentFocus?.id == R_2.id.iv_sort) {
                        binding?.ivViewAllCategories?.requestFocus()
                    } else {
                        screenNo0_dpadUP()
                    }
                    return true
                } else if (screenNumber == 2) {
                    screenNo1_dpadUP(false)
                    return true
                } else if (screenNumber == 3) {
                    // Screen 3 does not return here, so after screenNo2_dpadUP the key also goes
                    // to default focus handling.
                    screenNo2_dpadUP(false)
                }
            } catch (e: Exception) {
            }

            21 -> try {
                if ( isReLoadingContent) {
                    return true
                }
                if (currentFocus?.id == R_2.id.rl_outer) {
                    val currentTime = System.currentTimeMillis()
                    if (currentTime - DPADLastPressTimeVOD < DpadPauseTimeLeftRight) {
                        return true
                    }
                    DPADLastPressTimeVOD = currentTime
                    return false
                }
                if (currentFocus?.id == R_2.id.rl_outer_top_slider) {
                    // The sidebar opens only from the last slider item. With 5 items that is index
                    // 4. With no adapter the target index is -1.
                    if (currentlySelectedFocusedItemIndexSliderAdapter == (moviesSliderAdapter?.itemCount ?: 0) - 1) {
                        // In RTL the sidebar sits on the left, so left opens it. In LTR, left on
                        // the last item is passed on.
                        if (Common.getCollapsibleSidebarMenuVisibilityStatus(contextt) == "visible" && AppConst.SHOW_HIDE_COLLAPSIBLE_SIDEBAR_IN_SETTINGS) {
                            if (Common.isSelectedLocaleRTL(contextt)) {
                                Common.animationCompleteCallback(binding?.layout_2)
                                constraintSetQuickActionSidebar.c(binding?.layout_2)
                                try {
                                    // Focus moves 50 ms after the constraint change is applied
                                    // rather than at once.
                                    Handler(Looper.getMainLooper()).postDelayed({
                                        binding?.ivViewAllCategories?.requestFocus()
                                        showQuickActionsSidebarText()
                                    }, 50)
                                } catch (e: Exception) {
                                }
                                return true
                            }
                            return false
                        }
                    }
                }
                if (currentFocus?.id == R_2.id.iv_view_all_categories || currentFocus?.id == R_2.id.iv_sort) {
                    // In LTR, left leaves the sidebar and restores the header layout. In RTL it is
                    // consumed with no action, because right closes the sidebar there.
                    if (!Common.isSelectedLocaleRTL(contextt)) {
                        Common.animationCompleteCallback(binding?.layout_2)
                        constraintSetHeadertitles.c(binding?.layout_2)
                        binding?.rvSliderMovies?.requestFocus()
                        isSidebarOpened = false
                    }
                    return true
                }
            } catch (e: Exception) {
            }

            20 -> try {
                if (contextt is DashboardTVActivity) {
                    // Down is swallowed while movie content is loading or while blockDPAD is set.
                    if ((contextt as DashboardTVActivity).isLoadingMoviesContent || blockDPAD) {
                        return true
                    }
                } else {
                    // The casts to DashboardTVActivity below rely on this check; any other host
                    // gets default handling.
                    return false
                }
                // Throttle repeated D-pad presses
                if (currentFocus?.id != R_2.id.iv_view_all_categories && currentFocus?.id != R_2.id.iv_sort) {
                    val currentTime = System.currentTimeMillis()
                    if (currentTime - DPADLastPressTimeVOD < DpadPauseTime) {
                        return true
                    }
                    DPADLastPressTimeVOD = currentTime
                }

                if (screenNumber == 0) {
                    try {
                        // Down from the header goes to the slider when it has items. Otherwise it
                        // skips straight to the category rows, and screenNumber jumps from 0 to 2.
                        if (moviesSliderAdapter != null && moviesSliderAdapter?.itemCount!! > 0) {
                            Common.animationCompleteCallback(binding?.layout_2)
                            Common.blockFocus(binding?.rvMainContent)
                            Common.unBlockFocus(binding?.rvSliderMovies)
                            (contextt as DashboardTVActivity).binding?.tabMovies?.setBackgroundResource(
                                R_2.drawable.shape_header_titles_active
                            )
                            binding?.rvSliderMovies?.requestFocus()
                            screenNumber++
                        } else if (movieCategoriesAdapter != null && movieCategoriesAdapter?.itemCount!! > 0) {
                            Common.blockFocus(binding?.rvSliderMovies)
                            Common.unBlockFocus(binding?.rvMainContent)
                            // A null first child means no row is laid out yet, so the list itself
                            // takes focus.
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
                } else if (screenNumber == 1 && currentFocus?.id != R_2.id.iv_view_all_categories) {
                    try {
                        Common.animationCompleteCallback(binding?.layout_2)
                        constraintSetMainContent.c(binding?.layout_2)
                        (contextt as DashboardTVActivity).hideHeaderSection()
                        Common.blockFocus(binding?.rvSliderMovies)
                        Common.unBlockFocus(binding?.rvMainContent)
                        checkQuickActionsSidebarVisibilityStatus()
                        binding?.rvMainContent?.requestFocus()
                        val animatorSet = AnimatorSet()
                        // The top and bottom shadows fade from 0 to 1 alpha over 500 ms as the
                        // main content takes over.
                        animatorSet.playTogether(
                            ObjectAnimator.ofFloat(binding?.viewParentTopShadow, "alpha", 0f, 1f),
                            ObjectAnimator.ofFloat(binding?.viewParentBottomShadow, "alpha", 0f, 1f)
                        )
                        animatorSet.setDuration(500L)
                        animatorSet.start()
                        screenNumber++
                    } catch (e: Exception) {
                    }
                    return true
                }
                if (screenNumber == 2) {
                    try {
                        // With a single category row there is nowhere further down, so the key is
                        // consumed.
                        if (screenNumber == 2 && movieCategoriesAdapter != null && movieCategoriesAdapter?.itemCount!! == 1) {
                            return true
                        }
                        // When the slider was skipped, the header was never hidden on the way
                        // down, so it is hidden here.
                        if (moviesSliderAdapter == null || moviesSliderAdapter?.itemCount == 0) {
                            (contextt as DashboardTVActivity).hideHeaderSection()
                            Common.blockFocus(
                                binding?.rvSliderMovies
                            )
                        }
                        screenNumber++
                        constraintSetMainContent2.c(binding?.layout_2)
                        checkQuickActionsSidebarVisibilityStatus()
                    } catch (e: Exception) {
                    }
                    // Returning false lets the list move focus to the next row itself.
                    return false
                }
            } catch (e: Exception) {
            }

            22 -> try {
                if (isReLoadingContent) {
                    return true
                }
                // Blocking both lists stops a right press from the tab landing focus inside them.
                if (currentFocus?.id == R_2.id.tab_movies) {
                    Common.blockFocus(binding?.rvSliderMovies)
                    Common.blockFocus(binding?.rvMainContent)
                } else if (currentFocus?.id == R_2.id.rl_outer) {
                    val currentTime = System.currentTimeMillis()
                    if (currentTime - DPADLastPressTimeVOD < DpadPauseTimeLeftRight) {
                        return true
                    }
                    DPADLastPressTimeVOD = currentTime
                } else {
                    if (currentFocus?.id == R_2.id.rl_outer_top_slider) {
                        // Mirrors the left branch: in LTR the sidebar is on the right, so right
                        // opens it at once with no delay.
                        if (currentlySelectedFocusedItemIndexSliderAdapter == (moviesSliderAdapter?.itemCount ?: 0) - 1) {
                            if (Common.getCollapsibleSidebarMenuVisibilityStatus(contextt) == "visible" && AppConst.SHOW_HIDE_COLLAPSIBLE_SIDEBAR_IN_SETTINGS) {
                                if (!Common.isSelectedLocaleRTL(contextt)) {
                                    Common.animationCompleteCallback(binding?.layout_2)
                                    constraintSetQuickActionSidebar.c(binding?.layout_2)
                                    binding?.ivViewAllCategories?.requestFocus()
                                    showQuickActionsSidebarText()
                                    return true
                                }
                                return false
                            }
                        }
                    }
                    if (currentFocus?.id == R_2.id.iv_view_all_categories || currentFocus?.id == R_2.id.iv_sort) {
                        if (Common.isSelectedLocaleRTL(contextt)) {
                            Common.animationCompleteCallback(binding?.layout_2)
                            constraintSetHeadertitles.c(binding?.layout_2)
                            binding?.rvSliderMovies?.requestFocus()
                            isSidebarOpened = false
                        }
                        return true
                    }
                    return false
                }
                return false
            } catch (e: Exception) {
            }

            // Back is always consumed, even when the host is not a DashboardTVActivity.
            4 -> try {
                if (contextt is DashboardTVActivity) {
                    (contextt as DashboardTVActivity).backPressed()
                }
                return true
            } catch (e: Exception) {
            }
        }
        return false
    }

}
