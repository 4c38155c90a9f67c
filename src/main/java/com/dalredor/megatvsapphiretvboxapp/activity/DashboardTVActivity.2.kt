package com.dalredor.megatvsapphiretvboxapp.activity

import okhttp3.OkHttpClient
import android.content.Context
import android.content.Intent
import android.os.Build
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import android.window.OnBackInvokedDispatcher
import androidx.lifecycle.lifecycleScope
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener
import com.dalredor.megatvsapphiretvboxapp.adapter.DashboardTVAdapter
import com.dalredor.megatvsapphiretvboxapp.callback.FirstTimeParentalCodeSetupDialogCallback
import com.dalredor.megatvsapphiretvboxapp.callback.OnBackClickListenerFromDialog
import com.dalredor.megatvsapphiretvboxapp.callback.VODSingleStreamInfoCallback
import com.dalredor.megatvsapphiretvboxapp.databinding.ActivityDashboardTvBinding
import com.dalredor.megatvsapphiretvboxapp.fragment.HomeFragment
import com.dalredor.megatvsapphiretvboxapp.interfaces.FirebaseInterface
import com.dalredor.megatvsapphiretvboxapp.model.LiveStreamsDBModel
import com.dalredor.megatvsapphiretvboxapp.model.RecentMoviesInfoModel
import com.dalredor.megatvsapphiretvboxapp.model.SeriesDBModel
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import com.dalredor.megatvsapphiretvboxapp.viewmodel.CustomViewModelClass
import com.dalredor.megatvsapphiretvboxapp.webrequest.RetrofitPost
import retrofit2.Call
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.google.gson.JsonElement
@Suppress("NAME_SHADOWING", "SENSELESS_COMPARISON", "UNCHECKED_CAST")
class DashboardTVActivity : BaseActivity(), OnBackClickListenerFromDialog, FirstTimeParentalCodeSetupDialogCallback, FirebaseInterface{

    internal var context: Context? = null

    internal var myAdapter: DashboardTVAdapter? = null
    internal lateinit var recentMoviesInfoModelList: ArrayList<RecentMoviesInfoModel>
    private lateinit var viewModelLazy: Lazy<CustomViewModelClass>

    private var binding:ActivityDashboardTvBinding? = null
    internal var isHomeFragmentEmpty: Boolean = false

    private var ref: DatabaseReference? = null
    private var singleValueEventListener: ValueEventListener? = null

    private var homeTabIndex: Int = 1

    private var mSpeechRecognizer: SpeechRecognizer? = null
    private var recognizerIntent: Intent? = null

    private var callSeries: Call<JsonElement>? = null
    private var callMoviesOneStream: Call<VODSingleStreamInfoCallback>? = null

    private var okHttpClient: OkHttpClient? = null

    private var oneStreamToken: String? = null

    private var lastAddedMoviesSeriesJob: Job? = null

    /**
     * Rebuilds the home, movie and series slider lists from the database. The first call also does
     * one-time setup; later calls only update the no-content state and focus.
     */
    private fun fetchLastAddedMoviesSeriesFromDB(isFirstTime : Boolean) {
        try {
            // Cancels the previous run so two runs never clear and refill the shared lists at the
            // same time.
            lastAddedMoviesSeriesJob?.cancel()
        } catch (e: Exception) {
        }
        lastAddedMoviesSeriesJob =
            lifecycleScope.launch(Dispatchers.Main) {
                // Both shared lists are emptied on the main thread before the reload, so observers
                // never see old and new items mixed together.
                recentMoviesInfoModelList.clear()
                AppConst.homeFragmentPosterList.clear()

                val recentlyAddedMoviesList: ArrayList<LiveStreamsDBModel> = ArrayList()
                val recentlyAddedSeriesList: ArrayList<SeriesDBModel> = ArrayList()
                val recentlyAddedMovies_SeriesList: ArrayList<RecentMoviesInfoModel> = ArrayList()
                // The database read runs on IO. The local lists are only read after withContext
                // returns, so the main thread sees them fully filled.
                withContext(Dispatchers.IO) {
                    loadLastAddedMoviesSeries(recentlyAddedMoviesList, recentlyAddedSeriesList, recentlyAddedMovies_SeriesList)
                }

                getViewModel().updateHomeSliderList(recentlyAddedMovies_SeriesList)
                getViewModel().updateList(recentMoviesInfoModelList)


                recentlyAddedMoviesList.reverse()
                val first15Movies: ArrayList<LiveStreamsDBModel> = ArrayList()
                // Keeps at most three items: 10 loaded movies give 3, and 2 give 2.
                if (recentlyAddedMoviesList.size > 3) {
                    first15Movies.addAll(recentlyAddedMoviesList.take(3))
                } else {
                    first15Movies.addAll(recentlyAddedMoviesList)
                }
                first15Movies.reverse()
                getViewModel().updateMovieSliderList(first15Movies)


                recentlyAddedSeriesList.reverse()
                val first15Series: ArrayList<SeriesDBModel> = ArrayList()
                // Same three-item cap as the movie slider.
                if (recentlyAddedSeriesList.size > 3) {
                    first15Series.addAll(recentlyAddedSeriesList.take(3))
                } else {
                    first15Series.addAll(recentlyAddedSeriesList)
                }
                first15Series.reverse()
                getViewModel().updateSeriesSliderList(first15Series)

                if(isFirstTime){
                    // If the speech recognizer cannot be created, the error is ignored and
                    // mSpeechRecognizer stays null.
                    try{
                        recognizerIntent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                        mSpeechRecognizer = SpeechRecognizer.createSpeechRecognizer(context)
                    } catch (e: Exception) {
                    }
                    //////////////////  Handle Cache Size ////////////////////////
                    if(Common.getAutoClearCache(context)){
                        // With auto clear on, each first-time load adds one to the stored count.
                        // When the count reaches 20 it is reset to 0 and the cache is deleted, so
                        // the cache is cleared on every 20th load. If the count is null, nothing
                        // is incremented or cleared.
                        var cacheClearCount: Int? = Common.getCacheClearCount(context)
                        if(cacheClearCount != null){
                            Common.setCacheClearCount(cacheClearCount + 1, context)
                        }
                        // The count is read again so the check uses the value that was just
                        // stored.
                        cacheClearCount = Common.getCacheClearCount(context)
                        if(cacheClearCount != null){
                            if(cacheClearCount >= 20){
                                Common.setCacheClearCount(0, context)
                                Common.deleteCache(context)
                            }
                        }
                    }

                    /////////////////// Check if new token needs to be generated or not ////////////////////
                    var panelDeviceToken: String? = Common.getSBPPanelAnnouncementsToken(context)
                    // A null or empty token counts as missing. A new UUID is then created and
                    // saved, so later loads reuse it.
                    if(panelDeviceToken == null || panelDeviceToken.isEmpty()){
                        panelDeviceToken = UUID.randomUUID().toString()
                        Common.setSBPPanelAnnouncementsToken(panelDeviceToken, context)
                    }
                    // Only the non-Firebase branch calls setupViewPager here. In Firebase mode the
                    // page setup depends on the single-value listener.
                    if (Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_FIREBASE) {
                        try {
                            setRootNode(Common.getFirebaseRootNodeAddress(context, AppConst.useMD5forFirebaseEncryption))
                            getRef()?.child(getRootNode())?.addListenerForSingleValueEvent(getSingleValueEventListener()!!)
                        } catch (e: Exception) {
                        }
                    } else {
                        setupViewPager()
                    }
                }else{
                    // On a refresh, empty content moves focus to the live tab. Otherwise focus
                    // goes to the home tab.
                    if(isHomeFragmentEmpty){
                        getBinding()?.tabLive?.requestFocus()
                        // The page type is checked before the cast, because the adapter position
                        // may not hold a HomeFragment.
                        if(myAdapter?.getItem(homeTabIndex) is HomeFragment){
                            (myAdapter?.getItem(homeTabIndex) as HomeFragment).showNoContentAvailable()
                        }
                    }else{
                        if(myAdapter?.getItem(homeTabIndex) is HomeFragment){
                            (myAdapter?.getItem(homeTabIndex) as HomeFragment).hideNoContentAvailable()
                        }
                        getBinding()?.tabHome?.requestFocus()
                    }
                }
            }
    }


    /**
     * Cancels any earlier movie request before starting a new one.
     */
    private fun fetchMovieInfoOneStream(finalStreamID: String, movieName: String, isStreamBlocked: Boolean){
        try {
            callMoviesOneStream?.cancel()
            okHttpClient?.dispatcher?.cancelAll()
        } catch (e: Exception) {
        }
        callMoviesOneStream = retrofitObject()?.create(RetrofitPost::class.java)!!.vodInfoOneStreamAPI(finalStreamID, oneStreamToken)
        callMoviesOneStream?.enqueue(movieInfoOneStreamCallback(isStreamBlocked, this, movieName))
    }

    private fun fetchSeriesInfoOneStream(
        finalStreamID: String, seriesName: String,
        backdrop: String?, isStreamBlocked: Boolean,
    ){
        // Cancels any earlier series request before handling this one.
        try {
            callSeries?.cancel()
            okHttpClient?.dispatcher?.cancelAll()
        } catch (e: Exception) {
        }
        // Only acts when the visible page is a HomeFragment.
        if(myAdapter?.getItem(binding?.viewPager2?.currentItem!!) is HomeFragment){
            // Blocked streams pass an empty backdrop instead of the given one.
            val newBackDrop = if (isStreamBlocked) "" else backdrop
            (myAdapter?.getItem(binding?.viewPager2?.currentItem!!) as HomeFragment)
                .loadTopPicksSeriesInfoPosterAndNameOneStream(seriesName, newBackDrop!!, finalStreamID)
        }
    }


    /////////////////////////////////////// Other functionality ///////////////////////
    /**
     * Method to get first 15 items of movie list, or an empty list when the given list is null or empty
     */
    internal fun getFirst15Movies(recentlyAddedMoviesList: ArrayList<LiveStreamsDBModel>?): ArrayList<LiveStreamsDBModel> {
        var recentlyAddedMoviesModelList: ArrayList<LiveStreamsDBModel> = ArrayList()
        try {
            // A null or empty input returns a new empty list. Any exception in the body also
            // returns the empty list.
            if (recentlyAddedMoviesList == null || recentlyAddedMoviesList.isEmpty()) {

            } else {
                if (recentlyAddedMoviesList.size > 15) {
                    recentlyAddedMoviesModelList =
                        recentlyAddedMoviesList.take(15) as ArrayList<LiveStreamsDBModel>

                } else{
                    // With 15 or fewer items, the caller's own list is returned, not a copy.
                    // Changes to the result also change the input.
                    recentlyAddedMoviesModelList = recentlyAddedMoviesList
                }
            }
        } catch (e: Exception) {
        }
        return recentlyAddedMoviesModelList
    }


    /**
     * Method to get first 15 items of series list, or an empty list when the given list is null or empty
     */
    internal fun getFirst15Series(recentlyAddedSeriesList: ArrayList<SeriesDBModel>?): ArrayList<SeriesDBModel> {
        var recentlyAddedSeriesModelList: ArrayList<SeriesDBModel> = ArrayList()
        try {
            // Same rules as getFirst15Movies: a null or empty input gives a new empty list, and 15
            // or fewer items return the input list itself.
            if (recentlyAddedSeriesList == null || recentlyAddedSeriesList.isEmpty()) {

            } else {
                if (recentlyAddedSeriesList.size > 15) {
                    recentlyAddedSeriesModelList =
                        recentlyAddedSeriesList.take(15) as ArrayList<SeriesDBModel>

                } else{
                    recentlyAddedSeriesModelList = recentlyAddedSeriesList
                }
            }
        } catch (e: Exception) {
        }
        return recentlyAddedSeriesModelList
    }

    /**
     * viewModelLazy must be assigned before the first call. Otherwise Kotlin throws
     * UninitializedPropertyAccessException.
     */
    private fun getViewModel(): CustomViewModelClass {
        return viewModelLazy.value
    }

    private fun handleBackPress() {
        // The callback is registered only on API 33 and above. Below that, nothing is registered
        // here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) { // 33
            onBackInvokedDispatcher.registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT) {
                backPressed()
            }
        }
    }


}
