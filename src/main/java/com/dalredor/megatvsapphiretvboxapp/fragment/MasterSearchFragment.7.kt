package com.dalredor.megatvsapphiretvboxapp.fragment

import android.content.Context
import android.view.KeyEvent
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.Fragment
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.activity.DashboardTVActivity
import com.dalredor.megatvsapphiretvboxapp.databinding.FragmentMasterSearchBinding
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common

/**
 * Search screen for a TV remote. onKeyDown routes D-pad keys by hand. screenNumber counts how far
 * DOWN has moved focus: 1 is the search field, 2 the tab row, 3 the results.
 */
class MasterSearchFragment : Fragment() {

    /**
     * One timestamp for every direction, so a press of any D-pad key starts the pause window for
     * the others too.
     */
    private var DPADLastPressTimeVOD: Long = 0
    /**
     * Pause window in ms for UP and DOWN. At 0, a press is swallowed only if the wall clock has
     * stepped back behind the last press.
     */
    private val DpadPauseTime = 0
    private val DpadPauseTimeLeftRight = 0
    /**
     * "" means no tab has been marked selected yet; DOWN on screen 2 sets it to "true" once. It
     * must be assigned before the first DOWN on screen 2, or the read throws and the key is not
     * consumed.
     */
    private lateinit var isTabSelectedAlready: String
    /**
     * Compared against "live", "movies", "series" and "programs". Any other value makes DOWN focus
     * the first visible tab.
     */
    private lateinit var currentlySelectedTab: String
    /**
     * Only DOWN moves this forward (0 to 1, 1 to 2, 2 to 3). UP hands each level to a
     * screenNo*_dpadUP helper.
     */
    private var screenNumber: Int = 0
    private var contextt: Context? = null
    /**
     * Applied to layout2 when DOWN leaves the search field for the tab row.
     */
    private val constraintSetSearchedResults = ConstraintSet()
    private var binding: FragmentMasterSearchBinding? = null

    /**
     * Returns true when the key is handled here and false to leave it to the caller. Any exception
     * inside a branch also returns false.
     */
    fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {

            KeyEvent.KEYCODE_DPAD_LEFT -> {
                try {
                    // A press inside the pause window is consumed without moving focus, and the
                    // timestamp is not refreshed.
                    if (System.currentTimeMillis() - DPADLastPressTimeVOD < DpadPauseTimeLeftRight) {
                        return true
                    }
                    DPADLastPressTimeVOD = System.currentTimeMillis()

                    // In RTL the tab row reads right to left, so LEFT moves toward programs. This
                    // branch mirrors the LTR RIGHT branch below.
                    if (Common.isSelectedLocaleRTL(contextt)) {
                        // Keep focus on the search field while it is empty
                        if ((activity?.currentFocus != null &&
                                    activity?.currentFocus?.id == R.id.et_search) &&
                            (binding?.etSearch?.text == null || binding?.etSearch?.text!!.isEmpty())
                        ) {
                            return true
                        }

                        if ((activity?.currentFocus != null && activity?.currentFocus?.id ==
                                    R.id.search_orb)
                        ) {
                            binding?.etSearch?.requestFocus()
                            return true
                        }

                        // programs is the far end of the row, so the key is consumed and focus
                        // stays put.
                        if (activity?.currentFocus != null && activity?.currentFocus?.id == R.id.tabb_programs) {
                            return true
                        }

                        if (activity?.currentFocus != null && activity?.currentFocus?.id == R.id.tabb_series) {
                            if (binding?.tabbPrograms != null && binding?.tabbPrograms!!.visibility == View.VISIBLE
                            ) {
                                binding?.tabbPrograms?.requestFocus()
                            }
                            return true
                        }

                        if (activity?.currentFocus != null && activity?.currentFocus?.id == R.id.tabb_movies) {
                            if (binding?.tabbSeries != null && binding?.tabbSeries!!.visibility == View.VISIBLE) {
                                binding?.tabbSeries?.requestFocus()
                            } else if (binding?.tabbPrograms != null && binding?.tabbPrograms!!.visibility == View.VISIBLE
                            ) {
                                binding?.tabbPrograms?.requestFocus()
                            }
                            return true
                        }

                        // Each tab jumps to its nearest visible neighbour, skipping hidden ones.
                        // Example: from live with movies and series hidden, focus lands on
                        // programs. If no neighbour is visible, focus stays but the key is still
                        // consumed.
                        if (activity?.currentFocus != null && activity?.currentFocus?.id == R.id.tabb_live) {
                            if (binding?.tabbMovies != null && binding?.tabbMovies!!.visibility == View.VISIBLE) {
                                binding?.tabbMovies?.requestFocus()
                            } else if (binding?.tabbSeries != null && binding?.tabbSeries!!.visibility == View.VISIBLE
                            ) {
                                binding?.tabbSeries?.requestFocus()
                            } else if (binding?.tabbPrograms != null && binding?.tabbPrograms!!.visibility == View.VISIBLE
                            ) {
                                binding?.tabbPrograms?.requestFocus()
                            }
                            return true
                        }

                        // Enters the program list only when it has items. The key is consumed
                        // either way.
                        if (activity?.currentFocus != null && activity?.currentFocus?.id == R.id.rl_outer_channel) {
                            if (binding?.rvPrograms?.adapter?.itemCount != null &&
                                (binding?.rvPrograms?.adapter!!.itemCount > 0)
                            ) {
                                binding?.rvPrograms?.requestFocus()
                            }
                            return true
                        }

                        // With text in the search field the key reaches here and is not consumed.
                        return false

                    } else {
                        // In LTR, LEFT moves toward live, the first tab. The search tab, the orb
                        // and live are row starts, so focus stays.
                        if ((activity?.currentFocus != null && activity?.currentFocus?.id == R.id.tab_search)) {
                            return true
                        }

                        if ((activity?.currentFocus != null && activity?.currentFocus?.id == R.id.search_orb)) {
                            return true
                        }

                        if ((activity?.currentFocus != null && activity?.currentFocus?.id == R.id.tabb_live)) {
                            return true
                        }

                        if ((activity?.currentFocus != null && activity?.currentFocus?.id == R.id.tabb_movies)) {
                            if (binding?.tabbLive != null && binding?.tabbLive!!.visibility == View.VISIBLE) {
                                binding?.tabbLive?.requestFocus()
                            }
                            return true
                        }

                        if ((activity?.currentFocus != null && activity?.currentFocus?.id == R.id.tabb_series)) {
                            if (binding?.tabbMovies != null && binding?.tabbMovies!!.visibility == View.VISIBLE)
                                binding?.tabbMovies?.requestFocus()
                            else if (binding?.tabbLive != null && binding?.tabbLive!!.visibility == View.VISIBLE
                            ) {
                                binding?.tabbLive?.requestFocus()
                            }
                            return true
                        }

                        if ((activity?.currentFocus != null && activity?.currentFocus?.id == R.id.tabb_programs)) {
                            if (binding?.tabbSeries != null && binding?.tabbSeries!!.visibility == View.VISIBLE) {
                                binding?.tabbSeries?.requestFocus()
                            } else if (binding?.tabbMovies != null && binding?.tabbMovies!!.visibility == View.VISIBLE) {
                                binding?.tabbMovies?.requestFocus()
                            } else if (binding?.tabbLive != null && binding?.tabbLive!!.visibility == View.VISIBLE
                            ) {
                                binding?.tabbLive?.requestFocus()
                            }
                            return true
                        }

                        // Enters the channel list only when it has items. The key is consumed
                        // either way.
                        if ((activity?.currentFocus != null && activity?.currentFocus?.id ==
                                    R.id.cl_container_program)
                        ) {
                            if (binding?.rvProgramChannel?.adapter?.itemCount != null && binding?.rvProgramChannel?.adapter!!.itemCount > 0) {
                                binding?.rvProgramChannel?.requestFocus()
                            }
                            return true
                        }

                        return false
                    }
                } catch (e: Exception) {
                    return false
                }
            }

            KeyEvent.KEYCODE_DPAD_RIGHT -> {
                try {
                    if (System.currentTimeMillis() - DPADLastPressTimeVOD < DpadPauseTimeLeftRight) {
                        return true
                    }
                    DPADLastPressTimeVOD = System.currentTimeMillis()

                    // Mirror of the LTR LEFT branch, plus et_search moving to the orb.
                    if (Common.isSelectedLocaleRTL(contextt)) {
                        if (activity?.currentFocus != null && activity?.currentFocus?.id == R.id.et_search
                        ) {
                            binding?.searchOrb?.requestFocus()
                            return true
                        }

                        if (activity?.currentFocus != null && activity?.currentFocus?.id == R.id.tab_search
                        ) {
                            return true
                        }

                        if (activity?.currentFocus != null && activity?.currentFocus?.id == R.id.search_orb
                        ) {
                            return true
                        }

                        if (activity?.currentFocus != null && activity?.currentFocus?.id == R.id.tabb_live) {
                            return true
                        }

                        if (activity?.currentFocus != null && activity?.currentFocus?.id == R.id.tabb_movies
                        ) {
                            if (binding?.tabbLive != null && binding?.tabbLive!!.visibility == View.VISIBLE) {
                                binding?.tabbLive?.requestFocus()
                            }
                            return true
                        }

                        if (activity?.currentFocus != null && activity?.currentFocus?.id == R.id.tabb_series
                        ) {
                            if (binding?.tabbMovies != null && binding?.tabbMovies!!.visibility == View.VISIBLE)
                                binding?.tabbMovies?.requestFocus()
                            else if (binding?.tabbLive != null && binding?.tabbLive!!.visibility == View.VISIBLE
                            ) {
                                binding?.tabbLive?.requestFocus()
                            }
                            return true
                        }

                        if (activity?.currentFocus != null && activity?.currentFocus?.id == R.id.tabb_programs
                        ) {
                            if (binding?.tabbSeries != null && binding?.tabbSeries!!.visibility == View.VISIBLE)
                                binding?.tabbSeries?.requestFocus()
                            else if (binding?.tabbMovies != null && binding?.tabbMovies!!.visibility == View.VISIBLE)
                                binding?.tabbMovies?.requestFocus()
                            else if (binding?.tabbLive != null && binding?.tabbLive!!.visibility == View.VISIBLE
                            ) {
                                binding?.tabbLive?.requestFocus()
                            }
                            return true
                        }

                        if ((activity?.currentFocus != null && activity?.currentFocus?.id ==
                                    R.id.cl_container_program)
                        ) {
                            if (binding?.rvProgramChannel?.adapter?.itemCount != null && binding?.rvProgramChannel?.adapter!!.itemCount > 0) {
                                binding?.rvProgramChannel?.requestFocus()
                            }
                            return true
                        }

                        return false

                    } else {
                        // Unlike RTL LEFT, consumed whether or not the field holds text.
                        if (activity?.currentFocus != null && activity?.currentFocus?.id == R.id.et_search
                        ) {
                            return true
                        }

                        if (activity?.currentFocus != null && activity?.currentFocus?.id == R.id.search_orb
                        ) {
                            binding?.etSearch?.requestFocus()
                            return true
                        }

                        if (activity?.currentFocus != null && activity?.currentFocus?.id == R.id.tabb_programs
                        ) {
                            return true
                        }

                        // Same neighbour-skipping chain as the RTL LEFT branch, walking toward
                        // programs.
                        if (activity?.currentFocus != null && activity?.currentFocus?.id == R.id.tabb_series) {
                            if (binding?.tabbPrograms != null && binding?.tabbPrograms!!.visibility == View.VISIBLE
                            ) {
                                binding?.tabbPrograms?.requestFocus()
                            }
                            return true
                        }

                        if (activity?.currentFocus != null && activity?.currentFocus?.id == R.id.tabb_movies) {
                            if (binding?.tabbSeries != null && binding?.tabbSeries!!.visibility == View.VISIBLE) {
                                binding?.tabbSeries?.requestFocus()
                            } else if (binding?.tabbPrograms != null && binding?.tabbPrograms!!.visibility == View.VISIBLE
                            ) {
                                binding?.tabbPrograms?.requestFocus()
                            }
                            return true
                        }

                        if (activity?.currentFocus != null && activity?.currentFocus?.id == R.id.tabb_live) {
                            if (binding?.tabbMovies != null && binding?.tabbMovies!!.visibility == View.VISIBLE) {
                                binding?.tabbMovies?.requestFocus()
                            } else if (binding?.tabbSeries != null && binding?.tabbSeries!!.visibility == View.VISIBLE
                            ) {
                                binding?.tabbSeries?.requestFocus()
                            } else if (binding?.tabbPrograms != null && binding?.tabbPrograms!!.visibility == View.VISIBLE
                            ) {
                                binding?.tabbPrograms?.requestFocus()
                            }
                            return true
                        }

                        if (activity?.currentFocus != null && activity?.currentFocus?.id == R.id.rl_outer_channel) {
                            if (binding?.rvPrograms?.adapter?.itemCount != null && (binding?.rvPrograms?.adapter!!.itemCount > 0)) {
                                binding?.rvPrograms?.requestFocus()
                            }
                            return true
                        }

                        return false
                    }
                } catch (e: Exception) {
                    return false
                }
            }

            KeyEvent.KEYCODE_DPAD_DOWN -> {
                try {
                    // Uses DpadPauseTime, not the left/right window, but still shares the
                    // timestamp.
                    if (System.currentTimeMillis() - DPADLastPressTimeVOD < DpadPauseTime) {
                        return true
                    }
                    DPADLastPressTimeVOD = System.currentTimeMillis()

                    when (screenNumber) {

                        0 -> {

                            // Advances even when contextt is not DashboardTVActivity. In that case
                            // the header is not highlighted and focus does not move.
                            screenNumber = 1
                            if (contextt != null &&
                                contextt is DashboardTVActivity
                            ) {
                                (contextt as DashboardTVActivity).binding?.tabSearch?.setBackgroundResource(
                                    R.drawable.shape_header_titles_active
                                )
                                binding?.etSearch?.requestFocus()
                            }

                            return true
                        }

                        1 -> {
                            try {
                                // Screen 2 is entered only while the tab container is visible.
                                // Otherwise the key is consumed and screenNumber stays 1.
                                if (binding != null &&
                                    (binding?.containerTabs?.visibility == View.VISIBLE)
                                ) {
                                    // Incremented before the layout calls so that the catch below
                                    // can roll it back.
                                    screenNumber++
                                    Common.animationCompleteCallback(binding?.layout2)
                                    constraintSetSearchedResults.applyTo(binding?.layout2 as ConstraintLayout)
                                    (contextt as DashboardTVActivity).hideHeaderSection()
                                } else {
                                    return true
                                }
                            } catch (e: Exception) {
                                // The layout change or the cast failed after the increment, so the
                                // state returns to the search field.
                                screenNumber = 1
                                return true
                            }

                            try {
                                // Restores focus to the last chosen tab. If currentlySelectedTab
                                // is unset, the read throws, the empty catch leaves focus where it
                                // is, and screen 2 is still entered.
                                if (currentlySelectedTab == "live") {
                                    binding?.tabbLive?.requestFocus()
                                } else if (currentlySelectedTab == "movies") {
                                    binding?.tabbMovies?.requestFocus()
                                } else if (currentlySelectedTab == "series") {
                                    binding?.tabbSeries?.requestFocus()
                                } else if (currentlySelectedTab == "programs") {
                                    binding?.tabbPrograms?.requestFocus()
                                } else {
                                    // No known tab: focus the first visible one in row order live,
                                    // movies, series, programs.
                                    if (binding?.containerTabs?.visibility == View.VISIBLE) {
                                        if (binding?.tabbLive?.visibility == View.VISIBLE) {
                                            binding?.tabbLive?.requestFocus()
                                        } else if (binding?.tabbMovies?.visibility == View.VISIBLE) {
                                            binding?.tabbMovies?.requestFocus()
                                        } else if (binding?.tabbSeries?.visibility == View.VISIBLE) {
                                            binding?.tabbSeries?.requestFocus()
                                        } else if (binding?.tabbPrograms?.visibility == View.VISIBLE) {
                                            binding?.tabbPrograms?.requestFocus()
                                        }
                                    }
                                }
                            } catch (e: Exception) {

                            }

                            return true
                        }

                        2 -> {
                            // Only the first DOWN from the tab row marks the focused tab as
                            // selected. Later ones skip straight to screen 3.
                            if (isTabSelectedAlready == "") {
                                // The unchecked cast throws if contextt is not
                                // DashboardTVActivity. The outer catch then returns false and
                                // screenNumber stays 2.
                                if (((contextt as DashboardTVActivity).currentFocus != null) && (contextt as DashboardTVActivity)
                                        .currentFocus!!.id == R.id.tabb_live
                                ) {
                                    isTabSelectedAlready = "true"
                                    binding?.tabbLive?.setBackgroundResource(R.drawable.shape_master_search_tab_selected)
                                } else if (((contextt as DashboardTVActivity).currentFocus != null)
                                    && (contextt as DashboardTVActivity)
                                        .currentFocus!!.id == R.id.tabb_movies
                                ) {

                                    isTabSelectedAlready = "true"
                                    binding?.tabbMovies?.setBackgroundResource(R.drawable.shape_master_search_tab_selected)

                                } else if (((contextt as DashboardTVActivity).currentFocus != null)
                                    && (contextt as DashboardTVActivity)
                                        .currentFocus!!.id == R.id.tabb_series
                                ) {
                                    isTabSelectedAlready = "true"
                                    binding?.tabbSeries?.setBackgroundResource(R.drawable.shape_master_search_tab_selected)

                                } else if (((contextt as DashboardTVActivity).currentFocus != null)
                                    && (contextt as DashboardTVActivity)
                                        .currentFocus!!.id == R.id.tabb_programs
                                ) {
                                    isTabSelectedAlready = "true"
                                    binding?.tabbPrograms?.setBackgroundResource(R.drawable.shape_master_search_tab_selected)

                                    // The programs tab moves focus into a list itself. The other
                                    // tabs fall through to return false so the caller moves focus.
                                    try {
                                        if (binding?.rvPrograms?.adapter?.itemCount != null && binding?.rvPrograms?.adapter!!.itemCount > 0) {
                                            // getChildAt(0) is the first laid-out child. If it is
                                            // null, ?. skips the focus request but screen 3 is
                                            // still set.
                                            binding?.rvPrograms?.getChildAt(0)?.requestFocus()
                                            screenNumber = 3
                                            return true
                                        } else if (binding?.rvProgramChannel?.adapter?.itemCount != null && binding?.rvProgramChannel?.adapter!!.itemCount > 0) {
                                            binding?.rvProgramChannel?.getChildAt(0)?.requestFocus()
                                        }
                                        // Reached when the program list is empty. Screen 3 is set
                                        // and the key consumed even if the channel list is empty
                                        // too.
                                        screenNumber = 3
                                        return true
                                    } catch (e: Exception) {
                                    }
                                }
                            }
                            // Not consumed, so the caller's own DOWN handling moves focus into the
                            // results.
                            screenNumber = 3
                            return false
                        }

                        else -> {
                            return false
                        }
                    }
                } catch (e: Exception) {
                    return false
                }
            }

            KeyEvent.KEYCODE_DPAD_UP -> {
                try {
                    if (System.currentTimeMillis() - DPADLastPressTimeVOD < DpadPauseTime) {
                        return true
                    }
                    DPADLastPressTimeVOD = System.currentTimeMillis()

                    when (screenNumber) {

                        1 -> {
                            screenNo0_dpadUP()
                            return true
                        }

                        2 -> {
                            screenNo1_dpadUP()
                            return true
                        }

                        // UP leaves the results only from the top. For programs that is index 0;
                        // for other tabs it is any index below 6. Other indexes fall out of the
                        // when and return false.
                        3 -> {
                            if (AppConst.CURRENT_ITEM_INDEX == 0 && currentlySelectedTab == "programs") {
                                screenNo2_dpadUP(true)
                                return true
                            } else if (AppConst.CURRENT_ITEM_INDEX < 6 && currentlySelectedTab != "programs") {
                                screenNo2_dpadUP(true)
                                return true
                            }
                        }

                        else -> {
                            return false
                        }
                    }
                } catch (e: Exception) {
                    return false
                }
            }

            KeyEvent.KEYCODE_BACK -> {
                try {
                    if (contextt is DashboardTVActivity) {
                        (contextt as DashboardTVActivity?)?.backPressed()
                    }
                    // Consumed even when contextt is not DashboardTVActivity and nothing happens.
                    return true
                } catch (e: Exception) {
                    return false
                }
            }
        }
        // Keys not listed, and UP on screen 3 below the top rows, are left to the caller.
        return false

    }

}
