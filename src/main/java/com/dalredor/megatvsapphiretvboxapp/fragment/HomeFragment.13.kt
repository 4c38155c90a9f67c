package com.dalredor.megatvsapphiretvboxapp.fragment

import android.content.Context
import android.content.SharedPreferences
import android.view.View
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.adapter.ContinueWatchingMoviesSeriesAdapter
import com.dalredor.megatvsapphiretvboxapp.adapter.TopPicksAdapter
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

    private var df: DateFormat? = null
    private var elv: String? = null
    private var ukd: String? = null
    private var fmw: String? = null
    var rq = false
    private var dt: Date? = null
    private var fr: SimpleDateFormat? = null
    private var seriesRecentlyWatchedListenerJob: Job? = null
    private var unad: String? = null
    private lateinit var adapterRecentlyAdded: TopPicksAdapter
    var adapterContinueWatchingMovies: ContinueWatchingMoviesSeriesAdapter? = null
    var adapterContinueWatchingSeries: ContinueWatchingMoviesSeriesAdapter? = null
    var contextt: Context? = null
    var binding: FragmentHomeBinding? = null
    var loginPreferencesSharedPref: SharedPreferences? = null


    var uk: String? = null
    var una: String? = null

    fun updateContinueWatchingSeriesAdapter(isCalledFrom: String) {
        try {
            // Cancelling the previous load means only the latest call repopulates the row, so
            // overlapping calls cannot apply stale lists out of order. Any failure while
            // cancelling is ignored.
            seriesRecentlyWatchedListenerJob?.cancel()
            seriesRecentlyWatchedListenerJob?.cancelChildren()
        } catch (e: Exception) {

        }
        seriesRecentlyWatchedListenerJob = lifecycleScope.launch(Dispatchers.Main) {
            // Calls that arrive within 500 ms of each other are cancelled here, during the wait,
            // so only the last one runs the load.
            delay(500)
            val list = ArrayList<Any?>()
            // The list is filled on the IO dispatcher and read back on Main only after withContext
            // returns, so the UI never sees a half-filled list.
            withContext(Dispatchers.IO) {

                loadContinueWatchingSeries(list)

            }
            if (list.isNotEmpty()) {

                showContinueWatchingSeriesRecyclerviewPreview()


                // The adapter is built once and later loads reuse it through updateDataSet.
                // contextt and posterBGColorPalleteView must be non-null by the first non-empty
                // load, or the !! throws.
                if (adapterContinueWatchingSeries == null) {

                    adapterContinueWatchingSeries = ContinueWatchingMoviesSeriesAdapter(
                        contextt!!,
                        list,
                        binding?.posterBGColorPalleteView!!,
                        lifecycleScope,
                        rq,
                        getFr(),
                        getDt(),
                        getDf(),
                        getElv(),
                        getFmw(),
                        getUkd(),
                        getUnad(),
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

                    // On screen 4, focus always jumps to the first series item after a refresh.
                    if (getScreenNumber() == 4) {
                        binding?.rvContinueWatchingSeries?.setSelectedPosition(0)
                        binding?.rvContinueWatchingSeries?.requestFocus()
                    } else if (getScreenNumber() == 3) {
                        // Move focus to the series row only when the movies row has nothing to show
                        if (adapterContinueWatchingMovies?.itemCount == null || adapterContinueWatchingMovies?.itemCount == 0) {
                            binding?.rvContinueWatchingSeries?.setSelectedPosition(0)
                            binding?.rvContinueWatchingSeries?.requestFocus()
                        }
                    }

                }


            } else {

                // An empty result removes the series row instead of showing an empty list.
                removeContinueWatchingSeriesAndNotifyAdapter()


            }

        }
    }

    fun updateFavoriteStatusInPopUpWindow() {

        adapterRecentlyAdded.updateFavoriteStatusInPopUpWindow()
    }

    fun ux(): Int {

        return 0
    }

    override fun onCancelButtonPressed() {


    }

    /**
     * The two buttons are told apart only by their view tag. A focused button is selected with
     * white text, and an unfocused one is deselected and gets the theme color back.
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
                // The theme color is looked up only when a button loses focus.
                val colorAccordingToTheme = Common.getColorAccordingToTheme(
                    context,
                    ix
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
