package com.dalredor.megatvsapphiretvboxapp.activity

import android.view.View
import android.widget.PopupWindow
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.adapter.DashboardTVAdapter
import com.dalredor.megatvsapphiretvboxapp.callback.FirstTimeParentalCodeSetupDialogCallback
import com.dalredor.megatvsapphiretvboxapp.callback.OnBackClickListenerFromDialog
import com.dalredor.megatvsapphiretvboxapp.databinding.ActivityDashboardTvBinding
import com.dalredor.megatvsapphiretvboxapp.fragment.HomeFragment
import com.dalredor.megatvsapphiretvboxapp.fragment.LiveFragment
import com.dalredor.megatvsapphiretvboxapp.fragment.MasterSearchFragment
import com.dalredor.megatvsapphiretvboxapp.fragment.MoviesFragment
import com.dalredor.megatvsapphiretvboxapp.fragment.ProfileFragment
import com.dalredor.megatvsapphiretvboxapp.fragment.SeriesFragment
import com.dalredor.megatvsapphiretvboxapp.interfaces.FirebaseInterface

/**
 * Deprecation warnings are silenced for the whole class, not for single calls.
 */
@Suppress("DEPRECATION")
class DashboardTVActivity : BaseActivity(),
    OnBackClickListenerFromDialog,
    FirstTimeParentalCodeSetupDialogCallback, FirebaseInterface {
    private var binding: ActivityDashboardTvBinding? = null
    /**
     * When this is null, every getItem check in backPressed is false and its argument is not
     * evaluated, so back only closes the profile panel, if it is open.
     */
    var myAdapter: DashboardTVAdapter? = null
    /**
     * Fixed pager position of the live tab. The focus-reset branches read the fragment here rather
     * than at the current page, and check its type before casting.
     */
    private var liveTabIndex = 2

    /**
     * Only the series branch of backPressed checks this popup. On that tab's top screen, back
     * closes it before any exit dialog.
     */
    private var popupWindowAnnouncements: PopupWindow? = null

    /**
     * Back handling, in priority order: an open profile panel, then the current page's own screen
     * level. Every handled case returns. A case that matches no branch does nothing. If binding or
     * its pager is null while the adapter is set, the currentItem!! throws.
     */
    fun backPressed() {
        val isProfileFragmentVisible =
            supportFragmentManager.findFragmentById(R.id.profileFragmentContainer) is ProfileFragment
        // Closing the profile panel is all back does here. Focus goes to the header tab of
        // whichever page is showing, and that page keeps its screen level.
        if (isProfileFragmentVisible) {
            hideProfileFragment()
            if (myAdapter?.getItem(binding?.viewPager2?.currentItem!!) is HomeFragment) {
                binding?.tabHome?.requestFocus()
                return
            } else if (myAdapter?.getItem(binding?.viewPager2?.currentItem!!) is LiveFragment) {
                binding?.tabLive?.requestFocus()
                return
            } else if (myAdapter?.getItem(binding?.viewPager2?.currentItem!!) is MoviesFragment) {
                binding?.tabMovies?.requestFocus()
                return
            } else if (myAdapter?.getItem(binding?.viewPager2?.currentItem!!) is SeriesFragment) {
                binding?.tabSeries?.requestFocus()
                return
            } else if (myAdapter?.getItem(binding?.viewPager2?.currentItem!!) is MasterSearchFragment) {
                binding?.tabSearch?.requestFocus()
                return
            }
        } else {
            // screenNumber 0 is the top level and asks to exit. Each deeper level calls the
            // fragment's own dpadUP step for moving up.
            if (myAdapter?.getItem(binding?.viewPager2?.currentItem!!) is HomeFragment) {
                if ((myAdapter?.getItem(binding?.viewPager2?.currentItem!!) as HomeFragment).screenNumber == 0) {
                    showAppExitDialog()
                    return
                } else if ((myAdapter?.getItem(binding?.viewPager2?.currentItem!!) as HomeFragment).screenNumber == 1) {
                    (myAdapter?.getItem(binding?.viewPager2?.currentItem!!) as HomeFragment).screenNo0_dpadUP()
                    return
                } else if ((myAdapter?.getItem(binding?.viewPager2?.currentItem!!) as HomeFragment).screenNumber == 2) {
                    (myAdapter?.getItem(binding?.viewPager2?.currentItem!!) as HomeFragment).screenNo1_dpadUP()
                    return
                } else if ((myAdapter?.getItem(binding?.viewPager2?.currentItem!!) as HomeFragment).screenNumber == 3) {
                    (myAdapter?.getItem(binding?.viewPager2?.currentItem!!) as HomeFragment).screenNo2_dpadUP(true)
                    return
                } else if ((myAdapter?.getItem(binding?.viewPager2?.currentItem!!) as HomeFragment).screenNumber == 4) {
                    (myAdapter?.getItem(binding?.viewPager2?.currentItem!!) as HomeFragment).screenNo4_dpadUP(true)
                    return
                }
            } else if (myAdapter?.getItem(binding?.viewPager2?.currentItem!!) is LiveFragment) {

                // In the player screen, back is used only while the player is full screen.
                // Otherwise nothing happens.
                if ((myAdapter?.getItem(binding?.viewPager2?.currentItem!!) as LiveFragment).screenNumber == 1) {
                    if (isPlayerInFullScreen()) {
                        (myAdapter?.getItem(binding?.viewPager2?.currentItem!!) as LiveFragment).onBackPress()
                        return
                    }
                } else if ((myAdapter?.getItem(binding?.viewPager2?.currentItem!!) as LiveFragment).screenNumber == 0 && currentFocus != null) {
                    // in case of categories
                    if (currentFocus != null && currentFocus?.id == R.id.cl_live_category) {
                        // Category rows 0 to 11 send focus to the live tab header. Row 12 or later
                        // jumps back to the first category.
                        if (getCurrentlyFocusedCategoryIndex() > 11) { // focus on first category category based on number of categories to be displayed from 0
                            if (myAdapter?.getItem(liveTabIndex) is LiveFragment) {
                                (myAdapter?.getItem(liveTabIndex) as LiveFragment).setFocusOnFirstCategoryIndex()
                                return
                            }
                        } else { // focus on tab header
                            // The header background is reset before focus moves to the tab.
                            binding?.tabLive?.setBackgroundResource(R.drawable.selector_header_titles)
                            binding?.tabLive?.requestFocus()
                            return
                        }
                    } else if (currentFocus != null && currentFocus?.id == R.id.cl_live_channel) {
                        // Channel rows 0 to 12 send focus to the header. Row 13 or later jumps
                        // back to the first channel, so this limit is one higher than the category
                        // limit.
                        if (getCurrentlyFocusedChannelIndex() > 12) { // focus on first channel category based on number of channels to be displayed from 0
                            if (myAdapter?.getItem(liveTabIndex) is LiveFragment) {
                                (myAdapter?.getItem(liveTabIndex) as LiveFragment).setFocusOnFirstChannelIndex()
                                return
                            }
                        } else { // focus on tab header
                            binding?.tabLive?.setBackgroundResource(R.drawable.selector_header_titles)
                            binding?.tabLive?.requestFocus()
                            return
                        }
                    } else if ((currentFocus != null && currentFocus?.id == R.id.et_search_categories) || (currentFocus != null && currentFocus?.id == R.id.et_search_channels)) {
                        binding?.tabLive?.setBackgroundResource(R.drawable.selector_header_titles)
                        binding?.tabLive?.requestFocus()
                        return

                    } else if ((currentFocus != null && currentFocus?.id == R.id.cl_player)) {
                        binding?.tabLive?.setBackgroundResource(R.drawable.selector_header_titles)
                        binding?.tabLive?.requestFocus()
                        return
                    } else {
                        // OPEN APP EXIT DIALOG
                        showAppExitDialog()
                        return
                    }
                }

            } else if (myAdapter?.getItem(binding?.viewPager2?.currentItem!!) is MoviesFragment) {

                // Screen 3 first resets the selected row title's animation. It then runs the
                // screen 2 and screen 1 up-steps in that order, so one back press covers both
                // steps.
                if ((myAdapter?.getItem(binding?.viewPager2?.currentItem!!) as MoviesFragment).screenNumber == 0) {
                    showAppExitDialog()
                    return
                } else if ((myAdapter?.getItem(binding?.viewPager2?.currentItem!!) as MoviesFragment).screenNumber == 1) {
                    (myAdapter?.getItem(binding?.viewPager2?.currentItem!!) as MoviesFragment).screenNo0_dpadUP()
                    return
                } else if ((myAdapter?.getItem(binding?.viewPager2?.currentItem!!) as MoviesFragment).screenNumber == 2) {
                    (myAdapter?.getItem(binding?.viewPager2?.currentItem!!) as MoviesFragment).screenNo1_dpadUP(true)
                    return
                } else if ((myAdapter?.getItem(binding?.viewPager2?.currentItem!!) as MoviesFragment).screenNumber == 3) {
                    (myAdapter?.getItem(binding?.viewPager2?.currentItem!!) as MoviesFragment).resetAnimationOnCurrentlySelectedRowIndexTitleAsBackKeyPressedByUser()
                    (myAdapter?.getItem(binding?.viewPager2?.currentItem!!) as MoviesFragment).screenNo2_dpadUP(true)
                    (myAdapter?.getItem(binding?.viewPager2?.currentItem!!) as MoviesFragment).screenNo1_dpadUP(true)
                    return
                }
            } else if (myAdapter?.getItem(binding?.viewPager2?.currentItem!!) is SeriesFragment) {
                // Series screen 3 uses the same three-call sequence as movies.
                if ((myAdapter?.getItem(binding?.viewPager2?.currentItem!!) as SeriesFragment).screenNumber == 0) {
                    // when announcement popup open
                    if (popupWindowAnnouncements != null && popupWindowAnnouncements?.isShowing == true) {
                        // close announcement popup
                        binding?.viewDialogShadow?.visibility = View.GONE
                        // The shadow view is hidden first, so it does not stay over the screen
                        // after the popup closes.
                        popupWindowAnnouncements?.dismiss()
                        return
                    } else {
                        showAppExitDialog()
                        return
                    }
                } else if ((myAdapter?.getItem(binding?.viewPager2?.currentItem!!) as SeriesFragment).screenNumber == 1) {
                    (myAdapter?.getItem(binding?.viewPager2?.currentItem!!) as SeriesFragment).screenNo0_dpadUP()
                    return
                } else if ((myAdapter?.getItem(binding?.viewPager2?.currentItem!!) as SeriesFragment).screenNumber == 2) {
                    (myAdapter?.getItem(binding?.viewPager2?.currentItem!!) as SeriesFragment).screenNo1_dpadUP(true)
                    return
                } else if ((myAdapter?.getItem(binding?.viewPager2?.currentItem!!) as SeriesFragment).screenNumber == 3) {
                    (myAdapter?.getItem(binding?.viewPager2?.currentItem!!) as SeriesFragment).resetAnimationOnCurrentlySelectedRowIndexTitleAsBackKeyPressedByUser()
                    (myAdapter?.getItem(binding?.viewPager2?.currentItem!!) as SeriesFragment).screenNo2_dpadUP(true)
                    (myAdapter?.getItem(binding?.viewPager2?.currentItem!!) as SeriesFragment).screenNo1_dpadUP(true)
                    return
                }
            }  else if (myAdapter?.getItem(binding?.viewPager2?.currentItem!!) is MasterSearchFragment) {
                // Search screens 1 to 3 each call the up-step of the level below their own number.
                if ((myAdapter?.getItem(binding?.viewPager2?.currentItem!!) as MasterSearchFragment).screenNumber == 0) {
                    showAppExitDialog()
                    return

                } else if ((myAdapter?.getItem(binding?.viewPager2?.currentItem!!) as MasterSearchFragment).screenNumber == 1) {
                    (myAdapter?.getItem(binding?.viewPager2?.currentItem!!) as MasterSearchFragment).screenNo0_dpadUP()
                    return

                } else if ((myAdapter?.getItem(binding?.viewPager2?.currentItem!!) as MasterSearchFragment).screenNumber == 2) {
                    (myAdapter?.getItem(binding?.viewPager2?.currentItem!!) as MasterSearchFragment).screenNo1_dpadUP()
                    return

                } else if ((myAdapter?.getItem(binding?.viewPager2?.currentItem!!) as MasterSearchFragment).screenNumber == 3) {
                    (myAdapter?.getItem(binding?.viewPager2?.currentItem!!) as MasterSearchFragment).screenNo2_dpadUP(true)
                    return

                }
            }
        }

    }
}
