package com.dalredor.megatvsapphiretvboxapp.fragment

import H5.y_2
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.animation.Animation
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener
import com.dalredor.megatvsapphiretvboxapp.activity.DashboardTVActivity
import com.dalredor.megatvsapphiretvboxapp.activity.ViewAllVODActivity
import com.dalredor.megatvsapphiretvboxapp.adapter.SeriesCategoriesAdapter
import com.dalredor.megatvsapphiretvboxapp.databinding.FragmentSeriesBinding
import com.dalredor.megatvsapphiretvboxapp.model.LiveStreamCategoryIdDBModel
import com.dalredor.megatvsapphiretvboxapp.model.SeriesDBModel
import com.dalredor.megatvsapphiretvboxapp.model.SeriesModelClass
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import com.rubensousa.dpadrecyclerview.DpadRecyclerView
import com.rubensousa.dpadrecyclerview.a_2

class SeriesFragment : Fragment() {
    private var binding: FragmentSeriesBinding? = null

    var seriesCategoriesAdapter: SeriesCategoriesAdapter? = null
    var seriesCategoryList: ArrayList<LiveStreamCategoryIdDBModel>
    internal var totalCount: Int = 0
    private var areMoreMoviesAvailableInDB: Boolean = false

    private val seriesFavouritesListFromLocalDB: ArrayList<SeriesDBModel> = ArrayList()
    private var layoutManagerMainContent: RecyclerView.LayoutManager? = null
    private var isFavoritesRowRemoved: Boolean = false
    private var customDialogSeriesCategories: CustomDialogSeriesCategories? = null

    private var DPADLastPressTimeDialog: Long = 0
    private val DpadPauseTimeDialog: Int

    var scale: Float = 0f
    var fadeIn: Animation? = null
    var screenNumber: Int = 0

    private var rootNode: String
    private var firebaseDBReference: DatabaseReference? = null
    var seriesFavoriteValueEventListener: ValueEventListener? = null
    private var chunkSize = 0
    private var offset = 0
    private var tempRange = 0

    var contextt: Context? = null
    
    private var pauseAndActivateListenersFromResumePause = false

    private fun setupRecyclerviewOneTime() {
        binding?.rvMainContent?.let {
            val mSpacing = Common.convertPixeltoDp(1, requireContext())
            
            val focusSearch =
                a_2(
                    a_2.b_2.MIN,
                    mSpacing,
                    0.4f, true, false
                )


            binding?.rvMainContent?.d0(focusSearch, true)
            binding?.rvMainContent?.run {
                setHasFixedSize(true)
                setSmoothScrollMaxPendingAlignments(1)
                setSmoothScrollBehavior(SeriesSmoothScrollBehavior())
                b0(true, false)
                addItemDecoration(x4.b_2.d.a(50, 0, 0))
                adapter = seriesCategoriesAdapter

                // Keep the layout manager reference updated after each layout pass.
                S(object : DpadRecyclerView.OnLayoutCompletedListener {
                    override fun onLayoutCompleted(state: RecyclerView.State) {
                        layoutManagerMainContent = binding?.rvMainContent?.layoutManager
                    }
                })
            }
        }
    }



    private fun showCategoriesPopup(context : Activity){
        customDialogSeriesCategories =
            CustomDialogSeriesCategories(context)
        customDialogSeriesCategories?.show()
        if (context is DashboardTVActivity ) {
            context.showDialogShadow()
        }
        // Each dialog shown on a DashboardTVActivity gets this listener, so the shadow comes off
        // on every dismissal.
        customDialogSeriesCategories?.setOnDismissListener {
            if (context is DashboardTVActivity ) {
                context.hideDialogShadow()
            }
        }

        // Throttle repeated DPAD up/down presses while the dialog is open
        customDialogSeriesCategories?.setOnKeyListener { dialog, keyCode, event ->
            if ((KeyEvent.KEYCODE_DPAD_DOWN == keyCode && event?.action == KeyEvent.ACTION_DOWN)
                || (KeyEvent.KEYCODE_DPAD_UP == keyCode && event?.action == KeyEvent.ACTION_DOWN)
            ) {
                val DPADCurrentPressTime: Long = System.currentTimeMillis()
                // Up or down presses within DpadPauseTimeDialog ms of the last accepted press are
                // consumed and dropped. The timestamp moves only on an accepted press, so holding
                // the key lets one press through per interval.
                if (DPADCurrentPressTime - DPADLastPressTimeDialog < DpadPauseTimeDialog) {
                    true
                } else {
                    DPADLastPressTimeDialog = DPADCurrentPressTime
                    false
                }
            } else {
                false
            }
        }
    }

    private fun showQuickActionsSidebar() {
        binding?.containerQuickActions?.visibility = View.VISIBLE
    }

    private fun showQuickActionsSidebarText() {
        val animators = AnimatorSet()
        animators.playTogether(
            ObjectAnimator.ofFloat(binding?.tvViewAllCategories, "alpha", 0.toFloat(), 1.toFloat()),
            ObjectAnimator.ofFloat(binding?.tvSort, "alpha", 0.toFloat(), 1.toFloat()),
        )
        // Both labels fade from 0 to 1 alpha together over 300 ms.
        animators.duration = 300
        animators.start()
    }

    private fun zoomInCategoriesTitleUpdate(it: TextView,valueAnimator : ValueAnimator) {
        // animatedValue goes through its string form into Int, so the animator must produce
        // whole-number values. A value like "12.5" would throw NumberFormatException.
        it.setPadding(0, 0, 0, valueAnimator.animatedValue.toString().toInt())
    }
    private fun zoomOutCategoriesTitleUpdate(it: TextView,valueAnimator : ValueAnimator) {
        it.setPadding(0, 0, 0, valueAnimator.animatedValue.toString().toInt())
    }


    private fun showSeriesLoadingShimmer(shouldNotifyDashboard: Boolean){
        // show shimmer during loading state
        binding?.rvSliderMovies?.visibility = View.GONE
        binding?.rvMainContent?.visibility = View.GONE
        binding?.shimmerLayout?.visibility = View.VISIBLE
        // The shimmer layout is made visible either way, but its animation starts only when
        // shouldNotifyDashboard is false.
        if (!shouldNotifyDashboard) {
            binding?.shimmerLayout?.startShimmer()
        }
    }

    private fun onSortingDialogDismissed(dialog: DialogInterface) {
        try {
            if (contextt is DashboardTVActivity) {
                (contextt as DashboardTVActivity).hideDialogShadow()
            }
        } catch (e: Exception) {

        }
    }

    private fun startSeriesFavoriteFirebaseListener() {
        // First remove previous Firebase Listeners
        try {
            // The listener must be removed from the same favourites path before it is re-added,
            // otherwise each call would stack another listener on it.
            if (seriesFavoriteValueEventListener != null) {
                firebaseDBReference?.child(rootNode)
                    ?.child(AppConst.PARENT_PATH_FAV)
                    ?.child(AppConst.CHILD_PATH_SERIES)
                    ?.removeEventListener(seriesFavoriteValueEventListener!!)
            }
        } catch (e: Exception) {

        }

        try {
            // The listener is attached 400 ms later on the main looper. This try only covers
            // posting the runnable, not the work done inside it.
            Handler(Looper.getMainLooper()).postDelayed({
                // Series Favourite Indexing Listener
                firebaseDBReference?.child(rootNode)
                    ?.child(AppConst.PARENT_PATH_FAV)
                    ?.child(AppConst.CHILD_PATH_SERIES)
                    ?.addValueEventListener(seriesFavoriteValueEventListener!!)

            }, 400)
        } catch (e: Exception) {

        }

    }

    /**
     * Pages category rows from seriesCategoryList, starting at offset. With chunkSize 5 and
     * totalCount 12, successive calls return rows 0-4, then 5-9, then 10-11. On the last call
     * chunkSize drops to 2 and areMoreMoviesAvailableInDB becomes false.
     */
    internal fun traverseDataAndReturnList(): ArrayList<SeriesModelClass> {
        val list = ArrayList<SeriesModelClass>()
        // An empty category list returns an empty result and leaves offset and
        // areMoreMoviesAvailableInDB unchanged.
        if (seriesCategoryList.isEmpty()) {
            return list
        }
        // no more categories left to load
        if (offset >= totalCount) {
            areMoreMoviesAvailableInDB = false
            return list
        }

        // calculate ending tempRange value for paging
        tempRange = chunkSize + offset

        // checking if paging value exceeded than the total data
        if (tempRange > totalCount) {
            // we have reached the end so no more data available
            // to be fetched from database
            tempRange = totalCount
            // only show the balance remaining elements
            chunkSize = totalCount.minus(offset)
            // setting it to false as no more movies remaining to be fetched from DB
            areMoreMoviesAvailableInDB = false
        } else {
            areMoreMoviesAvailableInDB = true
        }

        // offset is advanced inside the loop, so it always ends equal to tempRange and the next
        // call resumes at the next category.
        for (eachCategoryIndex in offset until tempRange) {

            // creating a new row model & setting category id, counter, category name
            // and the 1-based position of the row
            val slider = SeriesModelClass()
            // The position is 1-based, so it is eachCategoryIndex plus one.
            slider.currentIndexPosition = eachCategoryIndex + 1
            slider.liveStreamCategoryID =
                seriesCategoryList[eachCategoryIndex].getLiveStreamCategoryID()
            slider.liveStreamCounter = seriesCategoryList[eachCategoryIndex].getLiveStreamCounter()
            slider.liveStreamCategoryName =
                seriesCategoryList[eachCategoryIndex].getLiveStreamCategoryName()
            // A null repo gives the row an empty series list rather than failing.
            val seriesList: ArrayList<SeriesDBModel> = Common.repo?.getAllSeriesStreamsWithCategoryId(seriesCategoryList[eachCategoryIndex].getLiveStreamCategoryID(),true) ?: arrayListOf()
            try {
                // add view all layer card, if list size is exact equal to max paging size of view-holder
                // At that time only show view all card only
                if (seriesList.size == Common.moviesLimit) {
                    seriesList.add(
                        SeriesDBModel(
                            0, "", "", AppConst.POSTER_TYPE_VIEW_ALL,
                            "0", "", "", "", "", "", "", "", "",
                            "", "", "", "", "", "", "", "",
                            0L, 0L, "", "", "", "", "", ""
                        )
                    )
                }
            } catch (_: Exception) {

            }
            // adding list in the paging slider video object
            slider.seriesList = seriesList
            // now add the row in the list of slider i.e. movies list
            list.add(slider)
            // increment the offset by 1 to track the last added category count
            offset++
        }

        // returning list which contains 'n' number of rows in it
        return list
    }

    fun collapsibleSidebarMenuStatusUpdatedByUser() {
        checkSliderRecyclerviewFocusOutAllowedStatus()
        checkQuickActionsSidebarVisibilityStatus()
    }

    fun favoriteRowInsertedFirstTime(calledFrom: String?) {
        // An empty calledFrom defers the work by 100 ms through the RecyclerView. Any other value,
        // including null, triggers an immediate full adapter refresh.
        if (calledFrom == "") {
            try {
                binding?.rvMainContent?.postDelayed(
                    { onFavoriteRowInsertedFirstTimeDelayed(this) },
                    100
                )

            } catch (e: Exception) {

            }
        } else {
            seriesCategoriesAdapter?.notifyDataSetChanged()
        }
    }

    fun favoriteRowRemoved(itemPosition: Int) {
        try {
            // The flag is set before the delayed callback runs 150 ms later.
            isFavoritesRowRemoved = true
            binding?.rvMainContent?.postDelayed(
                { onFavoriteRowRemovedDelayed(this@SeriesFragment, itemPosition) }, 150)

        } catch (e: Exception) {

        }
    }

    fun getFavouritesFromDB() {
        try {
            // The list is cleared first so repeated calls don't accumulate duplicates.
            seriesFavouritesListFromLocalDB.clear()
            val allFavourites =
                Common.repo?.getAllFavourites(
                    "series",
                    Common.getUserID(requireContext())
                ) ?: ArrayList()
            for (favourite in allFavourites) {
                val seriesInfo =
                    Common.repo?.getSeriesStreamsWithSeriesId(favourite.getStreamID().toString())
                // Series with a null or empty name are skipped.
                if (seriesInfo?.name?.isNotEmpty() == true) {
                    seriesFavouritesListFromLocalDB.add(seriesInfo)
                }
            }
             // If an exception is thrown partway through, this call is skipped and the list keeps
             // whatever was added so far.
             y_2.R(seriesFavouritesListFromLocalDB)
        } catch (e: Exception) {

        }
    }

    fun handleCategoryClick(
        liveStreamCategoryID: String?,
        liveStreamCategoryName: String?,
        shouldLockCategory: String
    ) {
        // A null or empty category id does nothing. The flag is set only when an activity is
        // actually launched.
        if (liveStreamCategoryID?.isNotEmpty() == true) {
            pauseAndActivateListenersFromResumePause = true
            contextt?.startActivity(
                Intent(contextt, ViewAllVODActivity::class.java)
                    .putExtra("category_id",liveStreamCategoryID)
                    .putExtra("is_adult",shouldLockCategory)
                    .putExtra("category_name",liveStreamCategoryName)
                    .putExtra("type","series"))

        }
    }

    fun hideLoader() {
        if (binding?.progressBar?.visibility == View.VISIBLE) {
            binding?.progressBar?.visibility = View.GONE
        }
    }
}
