package com.dalredor.megatvsapphiretvboxapp.activity

import okhttp3.OkHttpClient
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.adapter.DashboardTVAdapter
import com.dalredor.megatvsapphiretvboxapp.callback.FirstTimeParentalCodeSetupDialogCallback
import com.dalredor.megatvsapphiretvboxapp.callback.GetEpisdoeDetailsCallback
import com.dalredor.megatvsapphiretvboxapp.callback.OnBackClickListenerFromDialog
import com.dalredor.megatvsapphiretvboxapp.callback.VodInfoCallback
import com.dalredor.megatvsapphiretvboxapp.databinding.ActivityDashboardTvBinding
import com.dalredor.megatvsapphiretvboxapp.fragment.LiveFragment
import com.dalredor.megatvsapphiretvboxapp.fragment.MasterSearchFragment
import com.dalredor.megatvsapphiretvboxapp.fragment.MoviesFragment
import com.dalredor.megatvsapphiretvboxapp.fragment.ProfileFragment
import com.dalredor.megatvsapphiretvboxapp.fragment.SeriesFragment
import com.dalredor.megatvsapphiretvboxapp.interfaces.FirebaseInterface
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.CustomDialogSetupParentalPin
import com.dalredor.megatvsapphiretvboxapp.webrequest.RetrofitPost
import retrofit2.Call
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

class DashboardTVActivity : BaseActivity(), OnBackClickListenerFromDialog,
    FirstTimeParentalCodeSetupDialogCallback, FirebaseInterface {
    private var binding: ActivityDashboardTvBinding? = null
    var myAdapter: DashboardTVAdapter? = null
    private var customDialogSetupParentalPin: CustomDialogSetupParentalPin? = null
    private var progressDialog: CustomDialogProgressLoader? = null
    private var callMovies: Call<VodInfoCallback>? = null
    private var okHttpClient: OkHttpClient? = null
    private lateinit var userName: String
    private lateinit var password: String

    /**
     * These are fixed page positions in the adapter and must match its order. If the item at an
     * index is not the expected fragment type, the helpers below do nothing or return false.
     */
    private var liveTabIndex = 2
    private var moviesTabIndex = 3
    private var seriesTabIndex = 4
    var isHomeFragmentEmpty = false

    private val episdoeDetailsCallbacksList = ArrayList<GetEpisdoeDetailsCallback>()

    /**
     * Updates the block status of the categories in the background, then notifies
     * all adapters. On the first setup it also restores focus, hides the dialog
     * shadow and the parental pin dialog and asks for the notification permission.
     */
    fun blockCategoriesAndNotifyAdapters(isFirstTime: Boolean) {

        // The block status is updated on the IO dispatcher and the adapters are notified only
        // after it finishes, so they redraw with the new status rather than the old one.
        lifecycleScope.launch(Dispatchers.Main) {
            withContext(Dispatchers.IO) {
                updateCategoryBlockStatus()
            }

            notifyAllAdaptersForParentalStatusChanged()

            if (isFirstTime) {
                dismissProgressLoader()
                // When the home tab has nothing to show, focus goes to the live tab instead.
                if (isHomeFragmentEmpty) {
                    getBinding()?.tabLive?.requestFocus()
                } else {
                    getBinding()?.tabHome?.requestFocus()
                }
                getBinding()?.viewDialogShadow?.visibility = View.GONE
                try {
                    // The pin dialog is dismissed only if it is still showing. Any exception from
                    // the check or from dismiss is ignored, so the remaining first-time steps
                    // still run.
                    if (customDialogSetupParentalPin != null && customDialogSetupParentalPin?.isShowing!!) customDialogSetupParentalPin?.dismiss()
                } catch (e: Exception) {
                }

                askNotificationPermission()
            }
        }
    }


    /** Returns whether the loader of the live tab is visible. */
    fun checkLoaderisVisible(): Boolean {
        val fragment: Fragment? = myAdapter?.getItem(liveTabIndex)
        return if (fragment is LiveFragment) {
            (fragment).checkLoaderisVisible()
        } else false
    }

    /** Tells the live tab whether the Left/Right DPAD keys should be blocked. */
    fun blockLeftRightDPADEvent(blockStatus: Boolean) {
        val fragment: Fragment? = myAdapter?.getItem(liveTabIndex)
        if (fragment is LiveFragment) {
            (fragment).shouldBlockLeftRightDPADEvent(blockStatus)
        }
    }

    /**
     * This never returns null. If the fragment lookup throws, the result is false.
     */
    fun checkProfileFragmentIsOpen(): Boolean? {
        val opened: Boolean = try {
            supportFragmentManager.findFragmentById(R.id.profileFragmentContainer) is ProfileFragment
        } catch (e: Exception) {
            java.lang.Boolean.FALSE
        }
        return opened
    }

    fun dismissProgressLoader() {
        try {
            if (progressDialog != null && progressDialog?.isShowing == true) {
                progressDialog?.dismiss()
            }
        } catch (e: Exception) {
        }
    }

    /** Adds an episode entry with its season number for each of the first [length] items; stops at the first error. */
    fun episodeSetFromJson(jsonArrayEpisode: JSONArray, length: Int) {
        // This only appends, so entries from earlier calls stay in the list. Items added before a
        // failing index are kept.
        for (i in 0 until length) {
            try {
                val jsonObject: JSONObject = jsonArrayEpisode.getJSONObject(i)
                val callback = GetEpisdoeDetailsCallback()
                // A missing or non-integer "season" throws here, which ends the loop.
                if (jsonObject.getInt("season") != -1) {
                    callback.seasonNumber = jsonObject.getInt("season")
                } else {
                    callback.seasonNumber = -1
                }
                episdoeDetailsCallbacksList.add(callback)
            } catch (e: Exception) {
                break
            }
        }
    }


    /** Forwards the program request to the search tab when it is the current page. */
    fun fetchChannelPrograms(streamID: String?, isCategoryAdult:String) {
        // The request is dropped unless the current page is the search tab.
        if (myAdapter?.getItem(binding?.viewPager2?.currentItem!!) is MasterSearchFragment) {
            val fragment: Fragment? =
                myAdapter?.getItem(binding?.viewPager2?.currentItem!!)
            (fragment as MasterSearchFragment).fetchChannelPrograms(
                streamID,
                isCategoryAdult
            )
        }
    }

    /** Removes the favorites row of the movies tab. */
    fun favoriteRowRemovedMovies(indexPostion: Int) {
        val fragment: Fragment? = myAdapter?.getItem(moviesTabIndex)
        if (fragment is MoviesFragment) {
            // The flag is cleared only when the fragment at the movies index is a MoviesFragment,
            // and before the row is removed.
            AppConst.movieFavoritesRowShowing = false
            (fragment).favoriteRowRemoved(indexPostion)
        }
    }

    /** Removes the favorites row of the series tab. */
    fun favoriteRowRemovedSeries(indexPostion: Int) {
        val fragment: Fragment? = myAdapter?.getItem(seriesTabIndex)
        if (fragment is SeriesFragment) {
            AppConst.seriesFavoritesRowShowing = false
            (fragment).favoriteRowRemoved(indexPostion)
        }
    }

    /** Inserts the favorites row of the series tab for the first time. */
    fun favoriteRowInsertedSeriesFirstTime(calledFrom: String?) {
        val fragment: Fragment? = myAdapter?.getItem(seriesTabIndex)
        if (fragment is SeriesFragment) {
            (fragment).favoriteRowInsertedFirstTime(calledFrom)
        }
    }

    /** Inserts the favorites row of the movies tab for the first time. */
    fun favoriteRowInsertedMoviesFirstTime(calledFrom: String?) {
        val fragment: Fragment? = myAdapter?.getItem(moviesTabIndex)
        if (fragment is MoviesFragment) {
            (fragment).favoriteRowInsertedFirstTime(calledFrom)
        }
    }

    fun fetchMovieInfo(finalStreamID: Int, movieName: String?, isStreamBlocked: Boolean) {
        try {
            // Any earlier movie-info call is cancelled first, so only the latest request reaches
            // its callback. Errors raised while cancelling are ignored.
            callMovies?.cancel()
            okHttpClient?.dispatcher?.cancelAll()
        } catch (e: Exception) {
        }
        val retrofitClient = retrofitObject()
        // retrofitObject() must return non-null here, or this throws.
        val post = retrofitClient!!.create(
            RetrofitPost::class.java
        ) as RetrofitPost
        callMovies = post.vodInfo(
            AppConst.CONTENT_TYPE,
            userName,
            password,
            AppConst.ACTION_GET_VOD_INFO,
            finalStreamID
        )
        callMovies?.enqueue(movieInfoCallback(isStreamBlocked, this, movieName))
    }
}
