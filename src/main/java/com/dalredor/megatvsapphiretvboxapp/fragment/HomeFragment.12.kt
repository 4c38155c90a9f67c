package com.dalredor.megatvsapphiretvboxapp.fragment

import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.google.firebase.database.ValueEventListener
import com.dalredor.megatvsapphiretvboxapp.adapter.ContinueWatchingMoviesSeriesAdapter
import com.dalredor.megatvsapphiretvboxapp.callback.CustomKeyboardCallbackListener
import com.dalredor.megatvsapphiretvboxapp.databinding.FragmentHomeBinding
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class HomeFragment : Fragment(), CustomKeyboardCallbackListener {

    // Binding
    var binding: FragmentHomeBinding? = null
    private var movieRecentlyWatchedListenerJob: Job? = null
    var fmw: String? = "";
    var elv: String? = "";
    var ukd: String? = "";
    var unad: String? = "";

    var dt: Date? = null
    var df: DateFormat? = null
    var fr: SimpleDateFormat? = null
    var scale = 0f

    var adapterContinueWatchingMovies: ContinueWatchingMoviesSeriesAdapter? = null
    var screenNumber  = 0;
    var contextt: Context? = null
    var rq = false
    private var handler = Handler(Looper.getMainLooper())
    private var handlerMovieNameFade = Handler(Looper.getMainLooper())
    private var handlerSeriesInfo = Handler(Looper.getMainLooper())
    var una: String? = ""
    var uk: String? = ""

    var MovieRecentlyWatchedValueEventListener: ValueEventListener? = null
    var SeriesRecentlyWatchedValueEventListener: ValueEventListener? = null
    private var blockDPAD = false

    private var loginPreferencesSharedPref : SharedPreferences? = null
    /**
     * Sets blockDPAD, then hides every content row and clears both continue-watching titles.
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
    fun setFocusOnContinueWatchingRecyclerviewSeries(){
        // A missing adapter or zero items hides the whole series section.
        if(binding?.rvContinueWatchingSeries?.adapter !=null && (binding?.rvContinueWatchingSeries?.adapter?.itemCount ?: 0)>0){
            if(screenNumber==4){
                // A new Handler is used, so stopSliderHandler does not cancel this delayed focus;
                // it still fires 250 ms later.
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

    fun startSlider() {
        headerSlider()
    }

    fun stopSliderHandler() {
        try {
            // Passing null removes every pending callback and message posted to this handler.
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
    fun updateContinueWatchingMoviesAdapter(isCalledFrom:String) {

        try {
            // Cancels the previous load so two runs cannot both write to the movies row.
            movieRecentlyWatchedListenerJob?.cancel()
            movieRecentlyWatchedListenerJob?.cancelChildren()
        } catch (_: Exception) {
        }
        // Any earlier pending load was cancelled above, and the 500 ms delay means calls arriving
        // in quick succession only run the last one.
        movieRecentlyWatchedListenerJob = lifecycleScope.launch(Dispatchers.Main) {  // Switch to Main context
            delay(500)

            val continueWatchingList = ArrayList<Any>()

            // The list is filled on the IO dispatcher and only read on Main after withContext
            // returns, so no other thread touches it.
            withContext(Dispatchers.IO) {
                loadContinueWatchingMovies(continueWatchingList)
            }

            // An empty list removes the movies row instead of showing an empty row.
            if (continueWatchingList.isEmpty()) {

                removeContinueWatchingMoviesAndNotifyAdapter()
            } else {

                showContinueWatchingMoviesRecyclerviewPreview()

                if(adapterContinueWatchingMovies!=null){
                    adapterContinueWatchingMovies?.updateDataSet(continueWatchingList)
                    // Focus jumps to the first item only when screenNumber is 3.
                    if(screenNumber==3){
                        binding?.rvMainContent?.setSelectedPosition(0)
                        binding?.rvMainContent?.requestFocus()
                    }
                    showContinueWatchingMoviesSeriesCount("movie",adapterContinueWatchingMovies?.itemCount ?: 0)

                }else{


                    // The adapter is built once. Later calls reuse it through updateDataSet.
                    // contextt and posterBGColorPalleteView must be non-null here or this throws.
                    adapterContinueWatchingMovies = ContinueWatchingMoviesSeriesAdapter(
                        contextt!!, continueWatchingList, binding?.posterBGColorPalleteView!!,
                        lifecycleScope, rq, fr, dt, df, elv, fmw, ukd, unad, uk, una,
                        AppConst.rowIndexContinueWatching, loginPreferencesSharedPref, "movies",Common.repo)

                    binding?.rvMainContent?.adapter = adapterContinueWatchingMovies
                    // Waits 200 ms after attaching the adapter before moving focus to rvTopAdded
                    // on screen 2.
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

}
