package com.dalredor.megatvsapphiretvboxapp.fragment

import H5.y_2

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.animation.Animation
import androidx.fragment.app.p_2

import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.dalredor.megatvsapphiretvboxapp.activity.DashboardTVActivity
import com.dalredor.megatvsapphiretvboxapp.activity.ViewAllVODActivity
import com.dalredor.megatvsapphiretvboxapp.adapter.MovieCategoriesAdapter
import com.dalredor.megatvsapphiretvboxapp.databinding.FragmentMoviesBinding
import com.dalredor.megatvsapphiretvboxapp.model.FavouriteDBModel
import com.dalredor.megatvsapphiretvboxapp.model.LiveStreamCategoryIdDBModel
import com.dalredor.megatvsapphiretvboxapp.model.LiveStreamsDBModel
import com.dalredor.megatvsapphiretvboxapp.model.MoviesModelClass
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common

import java.util.ArrayList

class MoviesFragment : p_2() {

    internal var contextt: Context? = null
    private var binding: FragmentMoviesBinding? = null
    private var firebaseDBReference: DatabaseReference? = null
    private var rootNode: String = ""
    var blockDPAD: Boolean = false
        private set
    var movieFavoriteValueEventListener: ValueEventListener? = null
        private set
    private var movieFavouritesListFromLocalDB: ArrayList<LiveStreamsDBModel> = ArrayList()
    private val DpadPauseTimeDialog = 200
    private var DPADLastPressTimeDialog: Long = 0
    private var customDialogMovieCategories: CustomDialogMovieCategories? = null

    internal var movieCategoryList: ArrayList<LiveStreamCategoryIdDBModel> = ArrayList()
    private var offset: Int = 0
    private var areMoreMoviesAvailableInDB: Boolean = false
    internal var totalCount: Int = 0
    private var chunkSize: Int = 0
    private var tempRange: Int = 0

    var screenNumber = 0
        private set
    var scale: Float = 0f
        private set
    var fadeIn: Animation? = null
        private set

    private var isFavoritesRowRemoved = false
    private var pauseAndActivateListenersFromResumePause = false

    internal var movieCategoriesAdapter: MovieCategoriesAdapter? = null

    private fun showCategoriesPopup(context: Activity) {
        customDialogMovieCategories = CustomDialogMovieCategories(context)
        customDialogMovieCategories?.show()
        // The dashboard shadow is shown with the dialog and hidden by the dismiss listener below.
        if (context is DashboardTVActivity) {
            context.showDialogShadow()
        }
        customDialogMovieCategories?.setOnDismissListener {
            if (context is DashboardTVActivity) {
                context.hideDialogShadow()
            }
        }

        // Throttle repeated DPAD up/down presses inside the dialog
        customDialogMovieCategories?.setOnKeyListener(object : DialogInterface.OnKeyListener {
            override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
                if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && event?.action == KeyEvent.ACTION_DOWN) {
                    // Up and down share one timestamp, so an UP within 200 ms of a DOWN is also
                    // consumed; returning true drops the key press.
                    val actionTime = System.currentTimeMillis() - DPADLastPressTimeDialog
                    if (actionTime < DpadPauseTimeDialog) {
                        return true
                    }
                    DPADLastPressTimeDialog = System.currentTimeMillis()
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP && event?.action == KeyEvent.ACTION_DOWN) {
                    val actionTime = System.currentTimeMillis() - DPADLastPressTimeDialog
                    if (actionTime < DpadPauseTimeDialog) {
                        return true
                    }
                    DPADLastPressTimeDialog = System.currentTimeMillis()
                }
                return false
            }
        })
    }

    private fun showQuickActionsSidebar() {
        binding?.containerQuickActions?.visibility = View.VISIBLE
    }

    private fun showQuickActionsSidebarText() {
        val set = AnimatorSet()
        val animdrawerTextLeft = ObjectAnimator.ofFloat(binding?.tvViewAllCategories, "alpha", 0f, 1f)
        val animdrawerTextLeft2 = ObjectAnimator.ofFloat(binding?.tvSort, "alpha", 0f, 1f)
        // Both labels fade in together from transparent to opaque over 100 ms.
        set.playTogether(animdrawerTextLeft, animdrawerTextLeft2)
        set.duration = 100
        set.start()
    }

    private fun startMovieFavoriteFirebaseListener() {
        try {
            if (movieFavoriteValueEventListener != null && firebaseDBReference != null) {
                val query = firebaseDBReference?.child(rootNode)?.child(AppConst.PARENT_PATH_FAV)?.child(AppConst.CHILD_PATH_MOVIES)
                // Removes the existing listener first so the later add does not register it twice
                // on the same path.
                query?.removeEventListener(movieFavoriteValueEventListener!!)
            }
        } catch (e: Exception) {
        }

        try {
            // The listener is re-added on the main looper 400 ms later, not right after removal.
            Handler(Looper.getMainLooper()).postDelayed({
                val query = firebaseDBReference?.child(rootNode)?.child(AppConst.PARENT_PATH_FAV)?.child(AppConst.CHILD_PATH_MOVIES)
                query?.addValueEventListener(movieFavoriteValueEventListener!!)
            }, 400)
        } catch (e: Exception) {
        }
    }

    internal fun traverseDataAndReturnList(): ArrayList<MoviesModelClass> {
        val tempList = ArrayList<MoviesModelClass>()
        if (movieCategoryList.isNotEmpty()) {
            if (offset < totalCount) {
                // Pages categories by chunkSize, e.g. totalCount 25, chunkSize 10, offset 20:
                // tempRange 30 is clamped to 25, chunkSize becomes 5 and no more pages are
                // reported.
                tempRange = offset + chunkSize
                if (tempRange > totalCount) {
                    tempRange = totalCount
                    // chunkSize stays shrunk for any later call; it is not restored to the
                    // original page size.
                    chunkSize = totalCount - offset
                    areMoreMoviesAvailableInDB = false
                } else {
                    areMoreMoviesAvailableInDB = true
                }
                // offset moves one per built row, so the next call resumes right after the last
                // category returned here.
                for (i in offset until tempRange) {
                    val moviesModelClass = MoviesModelClass()
                    // Position is 1-based: the category at index 0 gets currentIndexPosition 1.
                    moviesModelClass.currentIndexPosition = i + 1
                    moviesModelClass.liveStreamCategoryID = movieCategoryList[i].liveStreamCategoryID
                    moviesModelClass.liveStreamCounter = movieCategoryList[i].liveStreamCounter
                    moviesModelClass.liveStreamCategoryName = movieCategoryList[i].liveStreamCategoryName
                    val allStreams = Common.getRepo()?.getAllLiveStreasWithCategoryId(movieCategoryList[i].liveStreamCategoryID, "movie", true)!!

                    //VIEW ALL BUTTON LOGIC
                    try {
                        // Appends a "view all" tile only when fewer streams were loaded than the
                        // category counter, or than the movies limit when the counter is null. If
                        // this throws, the row keeps its streams with no tile.
                        if (allStreams.size < (movieCategoryList[i].liveStreamCounter ?: Common.getMoviesLimit())) {
                            allStreams.add(
                                LiveStreamsDBModel(
                                    0, "", "", AppConst.POSTER_TYPE_VIEW_ALL, "",
                                    "", "", "", "", "",
                                    "", "", "", 0, 0,
                                    0, "", "", "",
                                    "", "", "", "", "", 0,
                                    0, 0, "", "", "",
                                    "", "", "", "", "", "", "", ""
                                )
                            )
                        }
                    } catch (e : java.lang.Exception) {}
                    //VIEW ALL BUTTON LOGIC

                    moviesModelClass.moviesList = allStreams
                    tempList.add(moviesModelClass)
                    offset++
                }
            } else {
                // Once offset reaches totalCount the pager reports no more rows. An empty
                // movieCategoryList returns an empty list and leaves the flag unchanged.
                areMoreMoviesAvailableInDB = false
            }
        }
        return tempList
    }

    fun checkQuickActionsSidebarVisibilityStatus() {
        // The sidebar shows only when the settings flag is on and the stored status is exactly
        // "visible"; every other value hides it.
        if (AppConst.SHOW_HIDE_COLLAPSIBLE_SIDEBAR_IN_SETTINGS && Common.getCollapsibleSidebarMenuVisibilityStatus(
                contextt
            ) == "visible"
        ) {
            showQuickActionsSidebar()
        } else {
            hideQuickActionsSidebar()
        }
    }

    fun collapsibleSidebarMenuStatusUpdatedByUser() {
        checkSliderRecyclerviewFocusOutAllowedStatus()
        checkQuickActionsSidebarVisibilityStatus()
    }

    fun favoriteRowInsertedFirstTime(calledFrom: String?) {
        // Only an empty string takes this path; null and any other caller value just refresh the
        // adapter.
        if (calledFrom == "") {
            try {
                // Delayed 100 ms so the rebuilt list is laid out before scrolling to row 1.
                binding?.rvMainContent?.postDelayed({
                    try {
                        mainContentRecyclerView(false)
                        binding?.rvMainContent?.smoothScrollToPosition(1)
                    } catch (ignored: java.lang.Exception) {
                    }
                }, 100)
            } catch (ignored: java.lang.Exception) {
            }
        } else {
            movieCategoriesAdapter?.notifyDataSetChanged()
        }
    }

    fun favoriteRowRemoved(itemPosition: Int) {
        try {
            // Flag is set at once, while the adapter is notified of the removal 150 ms later.
            isFavoritesRowRemoved = true
            binding?.rvMainContent?.postDelayed({
                try {
                    movieCategoriesAdapter?.notifyItemRemoved(itemPosition)
                } catch (ignored: java.lang.Exception) {
                }
            }, 150)
        } catch (ignored: java.lang.Exception) {
        }
    }

    fun getFavouritesFromDB() {
        try {
            // Rebuilt from scratch each call. If any lookup throws, the list stays partial and
            // y_2.R is not called.
            movieFavouritesListFromLocalDB.clear()
            var favouriteListFromDB: ArrayList<FavouriteDBModel> =
                Common.getRepo()?.getAllFavourites("vod", Common.getUserID(requireContext()))
                    ?: ArrayList()
            favouriteListFromDB.forEach {
                val singleStreamData =
                    Common.getRepo()?.getLiveStreamFavouriteRow(it.categoryID, it.streamID.toString())
                // Rows with a null or empty name are skipped.
                if (singleStreamData != null && singleStreamData.name?.isNotEmpty() == true) {
                    movieFavouritesListFromLocalDB.add(singleStreamData)
                }
            }
            y_2.R(movieFavouritesListFromLocalDB)

        } catch (ignored: java.lang.Exception) {
        }
    }

    fun handleCategoryClick(liveStreamCategoryID: String?, liveStreamCategoryName: String?, shouldLockCategory: String) {
        // A null or empty category ID opens nothing.
        if (!liveStreamCategoryID.isNullOrEmpty()) {
            // Set before launching so the listener handling in resume/pause knows this fragment
            // started the activity.
            pauseAndActivateListenersFromResumePause = true
            if (contextt != null) {
                contextt?.startActivity(
                    Intent(
                        contextt,
                        ViewAllVODActivity::class.java
                    ).putExtra("category_id", liveStreamCategoryID).putExtra("is_adult", shouldLockCategory)
                        .putExtra("category_name", liveStreamCategoryName)
                        .putExtra("type", "movie")
                )
            }
        }
    }

    fun hideLoader() {
        binding?.progressBar?.let {
            if (it.visibility == View.VISIBLE) {
                binding?.progressBar?.visibility = View.GONE
            }
        }
    }

    fun hideMoviesLoadingShimmer(shouldNotifyDashboard: Boolean) {
        // shimmerLayout.e() runs only when the dashboard is not being notified; the layout is
        // hidden either way.
        if (!shouldNotifyDashboard) {
            binding?.shimmerLayout?.e()
        }
        binding?.shimmerLayout?.visibility = View.GONE
    }

    fun initFirstTimeCode(){
        // Sidebar visibility is applied before the recyclers and focus listeners are set up.
        checkQuickActionsSidebarVisibilityStatus()
        //FIREBASE CODE
        if (Common.getAppStoragePreferenceMode(contextt) == AppConst.APP_STORAGE_PREF_MODE_FIREBASE) {
            try {
                firebaseDBReference = FirebaseDatabase.getInstance().reference
                rootNode = Common.getFirebaseRootNodeAddress(context, AppConst.useMD5forFirebaseEncryption)
                initializeMovieFavoriteValueEventListener()
            } catch (ignored: java.lang.Exception) {
            }
        }
        //FIREBASE CODE

        setupRecyclerviewFirstTime()
        setSliderAdapter()
        mainContentRecyclerView(true)
        setupClickListeners()
        setupFocusChangeListeners()
        observeSliderRecyclerview()
    }

}
