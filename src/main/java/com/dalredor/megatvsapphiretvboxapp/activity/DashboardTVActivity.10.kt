package com.dalredor.megatvsapphiretvboxapp.activity

import android.content.Context
import android.view.View
import com.dalredor.megatvsapphiretvboxapp.adapter.DashboardTVAdapter
import com.dalredor.megatvsapphiretvboxapp.callback.FirstTimeParentalCodeSetupDialogCallback
import com.dalredor.megatvsapphiretvboxapp.callback.OnBackClickListenerFromDialog
import com.dalredor.megatvsapphiretvboxapp.databinding.ActivityDashboardTvBinding
import com.dalredor.megatvsapphiretvboxapp.fragment.HomeFragment
import com.dalredor.megatvsapphiretvboxapp.fragment.LiveFragment
import com.dalredor.megatvsapphiretvboxapp.fragment.MoviesFragment
import com.dalredor.megatvsapphiretvboxapp.fragment.SeriesFragment
import com.dalredor.megatvsapphiretvboxapp.interfaces.FirebaseInterface
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import java.util.ArrayList

/**
 * Routes calls from elsewhere in the app to the tab fragments held by myAdapter. Each forwarder
 * checks the fragment's type at a fixed position before calling it, so a call is dropped quietly
 * if the adapter is not set yet or that position holds another fragment.
 */
class DashboardTVActivity : BaseActivity(), OnBackClickListenerFromDialog, FirstTimeParentalCodeSetupDialogCallback,
    FirebaseInterface {

    private var binding: ActivityDashboardTvBinding? = null
    var context: Context? = null

    var myAdapter: DashboardTVAdapter? = null

    /**
     * Adapter positions of the tabs. No forwarder here uses position 0. If the tab order in the
     * adapter changes, these must change too, or the type checks fail and every call is lost
     * without an error.
     */
    private var homeTabIndex = 1
    private var liveTabIndex = 2
    private var moviesTabIndex = 3
    private var seriesTabIndex = 4

    fun loadLiveCategoryData(catID: String){
        // A null myAdapter gives null here, which is not a LiveFragment, so the call is skipped
        // instead of throwing.
        if (myAdapter?.getItem(liveTabIndex) is LiveFragment) {
            (myAdapter?.getItem(liveTabIndex) as LiveFragment).loadLiveCategoryData(catID)
        }
    }

    fun loadTopPicksMovieInfo(movieName : String?, streamId: String?,isStreamBlocked: Boolean) {
        // context must be set before this runs, or the !! throws. The app type is matched by
        // substring, and TYPE_API is tested first, so a type string holding both markers takes the
        // numeric-id path.
        if (Common.getCurrentAPPType(context!!).contains(AppConst.TYPE_API)) {
            // An id that cannot be parsed falls back to 0
            var streamIdInt = 0
            try {
                // A null streamId also ends with 0, because the NullPointerException from !! is
                // caught along with parse failures.
                streamIdInt = Common.parseIntZero(streamId!!)
            } catch (e: Exception) { }
            fetchMovieInfo(streamIdInt,movieName,isStreamBlocked)
        } else if (Common.getCurrentAPPType(context!!).contains(AppConst.TYPE_ONESTREAM_API)) {
            // This path keeps the id as a string, so a null id becomes "" here, not 0.
            fetchMovieInfoOneStream(streamId?: "",movieName,isStreamBlocked)
        }
    }

    fun loadTopPicksSeriesInfo(seriesName : String?, streamId: String?, backdrop: String?,isStreamBlocked: Boolean) {
        // Same branch order as loadTopPicksMovieInfo: TYPE_API is checked before
        // TYPE_ONESTREAM_API.
        if (Common.getCurrentAPPType(context!!).contains(AppConst.TYPE_API)) {
            // An id that cannot be parsed falls back to 0
            var streamIdInt = 0
            try {
                // A null streamId is caught here as well, so the series is fetched with id 0.
                streamIdInt = Common.parseIntZero(streamId!!)
            } catch (e: Exception) { }
            fetchSeriesInfo(streamIdInt,seriesName,backdrop,isStreamBlocked)
        } else if (Common.getCurrentAPPType(context!!).contains(AppConst.TYPE_ONESTREAM_API)) {
            // A null id is passed on as "" on this path.
            fetchSeriesInfoOneStream(streamId?: "",seriesName,backdrop,isStreamBlocked)
        }
    }

    fun noCategoryFound() {
        if (myAdapter?.getItem(liveTabIndex) is LiveFragment) {
            (myAdapter?.getItem(liveTabIndex) as LiveFragment).noCategoryFound()
        }
    }

    fun noChannelFound() {
        if (myAdapter?.getItem(liveTabIndex) is LiveFragment) {
            (myAdapter?.getItem(liveTabIndex) as LiveFragment).noChannelFound()
        }
    }

    fun notifyContinueWatchingMoviesAdapter() {
        if (myAdapter?.getItem(homeTabIndex) is HomeFragment) {
            (myAdapter?.getItem(homeTabIndex) as HomeFragment).updateContinueWatchingMoviesAdapter("resume")
        }
    }

    fun notifyContinueWatchingMoviesAdapterAfterResume(streamIDList: ArrayList<String>) {
        if (myAdapter?.getItem(homeTabIndex) is HomeFragment) {
            (myAdapter?.getItem(homeTabIndex) as HomeFragment).notifyMoviesContinueWatchingAtPositionAfterResume(
                streamIDList
            )
        }
    }

    fun notifyContinueWatchingSeriesAdapter() {
        if (myAdapter?.getItem(homeTabIndex) is HomeFragment) {
            (myAdapter?.getItem(homeTabIndex) as HomeFragment).updateContinueWatchingSeriesAdapter("resume")
        }
    }

    fun notifyContinueWatchingSeriesAdapterAfterResume(streamIDList: ArrayList<String>) {
        if (myAdapter?.getItem(homeTabIndex) is HomeFragment) {
            (myAdapter?.getItem(homeTabIndex) as HomeFragment).notifySeriesContinueWatchingAtPositionAfterResume(
                streamIDList
            )
        }
    }

    fun notifyFavoriteRowTitleMovies(size: Int) {
        // Any exception from the fragment is swallowed, so a failed title update never reaches the
        // caller.
        try {
            if (myAdapter?.getItem(moviesTabIndex) is MoviesFragment) {
                (myAdapter?.getItem(moviesTabIndex) as MoviesFragment).notifyFavoriteRowTitle(size)
            }
        } catch (e: Exception) {
        }
    }

    fun notifyFavoriteRowTitleSeries(size: Int) {
        // Any exception from the fragment is swallowed here as well.
        try {
            if (myAdapter?.getItem(seriesTabIndex) is SeriesFragment) {
                (myAdapter?.getItem(seriesTabIndex) as SeriesFragment).notifyFavoriteRowTitle(size)
            }
        } catch (e: Exception) {
        }
    }

    fun notifyItemRemoveFromContinueWatchingAdapter(position: Int) {
        if (myAdapter?.getItem(homeTabIndex) is HomeFragment) {
            (myAdapter?.getItem(homeTabIndex) as HomeFragment).notifyItemRemoveFromContinueWatchingAdapter(position)
        }
    }

    fun notifyItemRemoveFromSeriesContinueWatchingAdapter(position: Int) {
        if (myAdapter?.getItem(homeTabIndex) is HomeFragment) {
            (myAdapter?.getItem(homeTabIndex) as HomeFragment).notifyItemRemoveFromSeriesContinueWatchingAdapter(
                position
            )
        }
    }

    fun notifyLeftSideCategoriesAdapter(position: Int) {
        if (myAdapter?.getItem(liveTabIndex) is LiveFragment) {
            (myAdapter?.getItem(liveTabIndex) as LiveFragment).notifyLeftSideCategoriesAdapter(position)
        }
    }

    fun notifyLiveTVChannelsAdapterForAllChannelsRemoved() {
        if (myAdapter?.getItem(liveTabIndex) is LiveFragment) {
            (myAdapter?.getItem(liveTabIndex) as LiveFragment).allChannelsRemovedFromAdapter()
        }
    }

    fun notifyMoviesAdapterFull() {
        if (myAdapter?.getItem(moviesTabIndex) is MoviesFragment) {
            (myAdapter?.getItem(moviesTabIndex) as MoviesFragment).notifyFullAdapter()
        }
    }

    fun notifyMoviesContinueWatchingAdapter() {
        if (myAdapter?.getItem(homeTabIndex) is HomeFragment) {
            (myAdapter?.getItem(homeTabIndex) as HomeFragment).notifyMoviesContinueWatchingAdapterFull()
        }
    }

    fun notifyMoviesContinueWatchingAdapterFavorites(streamID: String?) {
        if (myAdapter?.getItem(homeTabIndex) is HomeFragment) {
            (myAdapter?.getItem(homeTabIndex) as HomeFragment).notifyMoviesContinueWatchingAdapterFavoritesItem(
                streamID
            )
        }
    }

    fun notifyMoviesRowWithCategoryID(categoryID: String) {
        if (myAdapter?.getItem(moviesTabIndex) is MoviesFragment) {
            (myAdapter?.getItem(moviesTabIndex) as MoviesFragment).notifyRowWithCategoryID(categoryID)
        }
    }

    fun notifySeriesAdapterFull() {
        if (myAdapter?.getItem(moviesTabIndex) is MoviesFragment) {
            (myAdapter?.getItem(moviesTabIndex) as MoviesFragment).notifyFullAdapter()
        }
    }

    fun notifySeriesContinueWatchingAdapter() {
        if (myAdapter?.getItem(homeTabIndex) is HomeFragment) {
            (myAdapter?.getItem(homeTabIndex) as HomeFragment).notifySeriesContinueWatchingAdapterFull()
        }
    }

    fun notifySeriesContinueWatchingAdapterFavorites(streamID: String?) {
        if (myAdapter?.getItem(homeTabIndex) is HomeFragment) {
            (myAdapter?.getItem(homeTabIndex) as HomeFragment).notifySeriesContinueWatchingAdapterFavoritesItem(
                streamID
            )
        }
    }

    fun notifySeriesRowWithCategoryID(categoryID: String) {
        if (myAdapter?.getItem(seriesTabIndex) is SeriesFragment) {
            (myAdapter?.getItem(seriesTabIndex) as SeriesFragment).notifyRowWithCategoryID(categoryID)
        }
    }

    fun notifySubAdapterWithStreamIDAfterResumeMovies(streamIDList: ArrayList<String>) {
        // Exceptions from the movies fragment are swallowed, so a failed refresh after resume is
        // silent to the caller.
        try {
            if (myAdapter?.getItem(moviesTabIndex) is MoviesFragment) {
                (myAdapter?.getItem(moviesTabIndex) as MoviesFragment).notifySubAdapterWithStreamIDAfterResume(
                    streamIDList
                )
            }
        } catch (e: Exception) {
        }
    }

    fun notifySubAdapterWithStreamIDAfterResumeSeries(streamIDList: ArrayList<String>) {
        // Exceptions from the series fragment are swallowed in the same way.
        try {
            if (myAdapter?.getItem(seriesTabIndex) is SeriesFragment) {
                (myAdapter?.getItem(seriesTabIndex) as SeriesFragment).notifySubAdapterWithStreamIDAfterResume(
                    streamIDList
                )
            }
        } catch (e: Exception) {
        }
    }

    fun notifyTopPicksAdapter(streamID: String?) {
        if (myAdapter?.getItem(homeTabIndex) is HomeFragment) {
            (myAdapter?.getItem(homeTabIndex) as HomeFragment).notifySubAdapterAtPosition(streamID)
        }
    }

    fun notifyTopPicksAdapterAfterResume(streamIDList: ArrayList<String>) {
        if (myAdapter?.getItem(homeTabIndex) is HomeFragment) {
            (myAdapter?.getItem(homeTabIndex) as HomeFragment).notifySubAdapterAtPositionAfterResume(streamIDList)
        }
    }

    override fun onCancelButtonClickedFromDialog() {
        // Cancelling the dialog hides the shadow view shown behind it. binding is nullable, so
        // nothing happens if it was never set.
        binding?.viewDialogShadow?.visibility = View.GONE
    }

}
