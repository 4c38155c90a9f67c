package com.dalredor.megatvsapphiretvboxapp.fragment

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.KeyEvent
import android.view.View
import android.view.animation.Animation
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.Fragment
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.activity.DashboardTVActivity
import com.dalredor.megatvsapphiretvboxapp.callback.CustomKeyboardCallbackListener
import com.dalredor.megatvsapphiretvboxapp.databinding.FragmentHomeBinding
import com.dalredor.megatvsapphiretvboxapp.model.RecentMoviesInfoModel
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common

/**
 * Home screen of the dashboard. D-pad down steps through the rows in screenNumber order (0 slider,
 * 1 recently added, 2 to 3 movies, then 4 series), D-pad up walks back, and left/right move
 * between the slider buttons and the header tabs. Most branches cast contextt to
 * DashboardTVActivity, so it must be set to that activity before keys arrive.
 */
class HomeFragment : Fragment(), CustomKeyboardCallbackListener {
    var binding: FragmentHomeBinding? = null
    /**
     * Time of the last accepted press. Up, down and left/right on rl_outer all share this one
     * value, so a vertical press also shortens the next horizontal window and the reverse.
     */
    private  var DPADLastPressTimeVOD: Long =0;
    private  val DpadPauseTime: Int
    private  val DpadPauseTimeLeftRight: Int
    private var blockDPAD = false
    private var pauseChangePhotoEffect = false
    private var setSliderImages: ArrayList<RecentMoviesInfoModel> = ArrayList()

    /**
     * Only ever moves forward by one, or by two from 2 to 4 when there are no movies, on a down
     * press. It only changes as the last step of a branch, so an exception inside a branch leaves
     * the screen where it was.
     */
    private var screenNumber= 0

    private val constraintSetSliderView = ConstraintSet()
    private val constraintSetRecentlyAdded = ConstraintSet()
    private val constraintSetMainContent = ConstraintSet()
    private val constraintSetSeries = ConstraintSet()
    private var rowIndex=-1;

    // Handles the D-pad and back keys: moves focus and switches between the home screens.
    fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Returning true consumes the key. Returning false lets the activity and the system handle
        // it, for example default focus movement.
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
                // Presses that come within DpadPauseTime of the last accepted press are swallowed.
                if ((System.currentTimeMillis() - DPADLastPressTimeVOD) < DpadPauseTime) {
                    return true
                }
                // The timestamp is updated before the blockDPAD check, so presses dropped by
                // blockDPAD still restart the pause window.
                DPADLastPressTimeVOD = System.currentTimeMillis()
                if (blockDPAD) {
                    return true;
                }

                when (screenNumber) {

                    0 ->{
                        try {
                            if (contextt != null && contextt is DashboardTVActivity) {
                                // Without slider images, down on screen 0 is consumed but the
                                // screen stays at 0.
                                if (!setSliderImages.isEmpty()) {
                                    // Every constraint-set switch on layout2 in this method comes
                                    // right after this call. Keep the two together.
                                    Common.animationCompleteCallback(binding?.layout2)
                                    constraintSetSliderView.applyTo(binding?.layout2)

                                    binding?.sliderMovieDescription?.alpha = 0.7f
                                    Common.unBlockFocus(binding?.buttonContainer)
                                    binding?.button?.requestFocus();

                                    (contextt as DashboardTVActivity).binding?.tabHome?.setBackgroundResource(R.drawable.shape_header_titles_active)
                                    binding?.tvTopPicks?.startAnimation(zoom_in)
                                    screenNumber++;
                                    // rowIndex is compared with 1 only in the up handler's
                                    // fallback branch.
                                    rowIndex=2
                                }

                            }
                        }
                        catch (e:Exception){

                        }
                        return true
                    }
                    1 ->{
                        try {
                            if (contextt != null && contextt is DashboardTVActivity) {

                                Common.animationCompleteCallback(binding?.layout2)
                                constraintSetRecentlyAdded.applyTo(binding?.layout2)

                                Common.unBlockFocus(binding?.rvTopAdded)
                                Common.unBlockFocus(binding?.rvMainContent)

                                // The header is hidden here only when slider images exist. When
                                // they are empty, screen 2 hides it instead.
                                if (!setSliderImages.isEmpty()) {
                                    (contextt as DashboardTVActivity).hideHeaderSection()

                                }

                                binding?.tvTopPicks?.startAnimation(zoom_in_2)
                                // Elvis binds tighter than != here, so this reads (itemCount ?: 0)
                                // != 0. A null adapter counts as an empty row.
                                if (binding?.rvMainContent?.adapter != null && binding?.rvMainContent?.adapter?.itemCount?:0 !=0) {
                                    showContinueWatchingMoviesRecyclerviewPreview()
                                }
                                else
                                {
                                    // With no movies to preview, the series row is previewed
                                    // instead. If that is empty too, both sections are hidden.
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

                                // The top-picks container and imageView2 fade in together over 500
                                // ms.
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
                    2 -> {
                        try {
                        // Continue-watching movies are preferred. The series branch below only
                        // runs when this row is missing or empty.
                        if (binding?.rvMainContent?.adapter!=null && binding?.rvMainContent?.adapter?.itemCount?:0 >0)
                        {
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
                                // A null layoutParams, or one that is not
                                // ConstraintLayout.LayoutParams, throws here. It is caught, so
                                // only the margin reset is skipped and the series switch still
                                // completes.
                                val params = binding?.rvTopAdded?.layoutParams as ConstraintLayout.LayoutParams
                                params.setMargins(0,0,0,0)
                                binding?.rvTopAdded?.layoutParams = params
                            }
                            catch (e:Exception){

                            }

                            binding?.imageView2?.visibility = View.GONE
                            showContinueWatchingSeriesRecyclerviewPreview()
                            binding?.tvContinueWatchingSeries?.startAnimation(zoom_in_4)

                            // This branch is reached only when the movies row is empty. The movies
                            // section is hidden, but rvTopAdded is kept visible above the series
                            // row.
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
                            // Screen 3 belongs to the empty movies row, so the state jumps
                            // straight to 4, the series screen.
                            screenNumber += 2
                        }
                        }
                        catch (e:Exception){

                        }

                        return true

                    }
                    3 ->{
                        try {
                            // If the series row is empty, down on screen 3 is consumed and the
                            // state stays at 3.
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

                                // The movies preview stays visible above the series row when it
                                // has items.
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
                    // Screen 4 is the last row, so further down presses are swallowed.
                    4 ->{

                        return true
                    }
                }
            }
            // Uses the same throttle as down. blockDPAD is not checked, so up works while down is
            // blocked.
            KeyEvent.KEYCODE_DPAD_UP->{
                if ((System.currentTimeMillis() - DPADLastPressTimeVOD) < DpadPauseTime) {
                    return true
                }
                DPADLastPressTimeVOD = System.currentTimeMillis()

                when (screenNumber) {
                    // Screen 0 is the top, so up is consumed with no effect.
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
                        // Reached only for a screenNumber outside 0..4. The key then falls through
                        // unconsumed.
                        if (rowIndex==1)
                        {
                            screenNumber=4
                        }
                    }
                }
            }
            KeyEvent.KEYCODE_DPAD_LEFT->{
                try {
                    val currentFocus = activity?.currentFocus

                    // Left and right are mirrored for RTL locales. In RTL, left from the trailer
                    // button goes to the next slide. Otherwise it returns to the main button.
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
                        if (com.dalredor.megatvsapphiretvboxapp.utils.Common.isSelectedLocaleRTL(contextt)) {
                            //if button trailer is visible then move to trailer button first
                            if (binding?.buttonTrailer!=null && binding?.buttonTrailer?.visibility==View.VISIBLE)
                            {
                                //move to trailer
                                binding?.buttonTrailer?.requestFocus();
                                return true;
                            }
                            // The header container is blocked before each slide change, so focus
                            // cannot move up into the tabs while the slide switches.
                            Common.blockFocus((contextt as DashboardTVActivity).binding?.containerHeader)
                            nextSlide()

                        } else {
                            Common.blockFocus((contextt as DashboardTVActivity).binding?.containerHeader)
                            previousSlide()
                        }
                        return true
                    } else if (currentFocus!=null && currentFocus.id == R.id.rl_outer) {
                        // Left/right on rl_outer items is throttled with its own interval. An
                        // accepted press returns false so the system moves focus along the row.
                        if ((System.currentTimeMillis() - DPADLastPressTimeVOD) < DpadPauseTimeLeftRight) {
                            return true
                        }
                        DPADLastPressTimeVOD = System.currentTimeMillis()
                        return false
                    }
                    else if ((contextt as DashboardTVActivity).binding?.containerHeader?.visibility==View.VISIBLE)
                    {
                        // The home content is blocked from focus while the header is visible. This
                        // happens even when the press is then passed on unconsumed below.
                        Common.blockFocus(binding?.buttonContainer)
                        Common.blockFocus(binding?.rvTopAdded)
                        Common.blockFocus(binding?.rvMainContent)

                        // Only presses on the Home tab are redirected. On any other tab, the
                        // system moves focus within the header.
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
                        // Leaving the profile icon sideways hides the profile fragment. The key is
                        // still passed on.
                        if (currentFocus!=null && currentFocus.id == R.id.iv_profile) {
                            (activity as DashboardTVActivity?)?.hideProfileFragment()
                        }
                        return false
                    }
                }catch (e:Exception){
                    // Any failure, such as contextt not being a DashboardTVActivity, leaves the
                    // key unconsumed.
                    return false
                }
                try {
                    // This is reached only after a Home-tab redirect above, because every other
                    // branch has already returned. It resets the recently-added row to its first
                    // item.
                    binding?.rvTopAdded?.setSelectedPosition(0)
                }
                catch (e:Exception){

                }
                return true
            }
            KeyEvent.KEYCODE_DPAD_RIGHT->{
                try {
                    val currentFocus = activity?.currentFocus

                    // Mirrors the left handler: in RTL, right from the main button goes to the
                    // previous slide. In LTR it goes to the trailer button first, then to the next
                    // slide.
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

                        // Only presses on the Home tab are redirected. In RTL right goes to the
                        // search tab, otherwise to the live tab.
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
                    // This is reached only after the Home-tab redirect. It resets the
                    // recently-added row to its first item.
                    binding?.rvTopAdded?.setSelectedPosition(0);
                }catch (e:Exception){
                }
                return true
            }
        }
        // Keys not listed, and down presses with a screenNumber outside 0..4, are not consumed.
        return false
    }

    /**
     * The branches above cast this to DashboardTVActivity. Any other value makes those branches
     * fail, or throw into their catch blocks.
     */
    var contextt: Context?=null

    private var zoom_in:Animation?=null
    private var zoom_in_2:Animation?=null
    private var zoom_in_4:Animation?=null
}
