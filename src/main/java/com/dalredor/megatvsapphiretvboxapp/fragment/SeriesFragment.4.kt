package com.dalredor.megatvsapphiretvboxapp.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.activity.DashboardTVActivity
import com.dalredor.megatvsapphiretvboxapp.adapter.MoviesSliderAdapter
import com.dalredor.megatvsapphiretvboxapp.adapter.SeriesCategoriesAdapter
import com.dalredor.megatvsapphiretvboxapp.adapter.SeriesPosterAdapter
import com.dalredor.megatvsapphiretvboxapp.databinding.FragmentSeriesBinding
import com.dalredor.megatvsapphiretvboxapp.model.SeriesDBModel
import com.dalredor.megatvsapphiretvboxapp.model.SeriesModelClass
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import com.rubensousa.dpadrecyclerview.DpadRecyclerView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SeriesFragment : Fragment() {
    var contextt: Context? = null
    var seriesCategoriesAdapter: SeriesCategoriesAdapter? = null
    private val constraintSetHeadertitles: ConstraintSet = ConstraintSet()
    private var seriesSliderAdapter: MoviesSliderAdapter? = null
    private var binding: FragmentSeriesBinding? = null
    private val seriesFavouritesListFromLocalDB: ArrayList<SeriesDBModel> = ArrayList()
    private var firebaseDBReference: DatabaseReference? = null
    private var rootNode = ""

    private var fetchCategoriesFromDBJob: Job? = null

    private var fromOnCreate = false


    var totalCount: Int = 0
    private var blockDPAD: Boolean = false

    private var isReLoadingContent: Boolean = false

    var rowIndex: Int = 0
    private var currentlyZoomRecyclerViewIndex: Int = 0
    private var offset: Int = 0
    private var tempRange: Int = 0
    private var areMoreMoviesAvailableInDB: Boolean = false
    private var scale: Float = 0f

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            contextt = context
        } catch (exception: Exception) {

        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Init binding layout
        binding = FragmentSeriesBinding.inflate(inflater, container, false)

        ///////////////// INITIAL FRAGMENT SETUP START ///////////////////////////////////
        try {
            //CHECK FRAGMENT ATTACHMENT ISSUE
            if (contextt == null) {
                // Fallback for when onAttach did not store the context.
                if (context != null) {
                    contextt = context

                }
            }
        } catch (exception: Exception) {

        }

        fromOnCreate = true

        constraintSetHeadertitles.applyTo(binding?.layout2)


        // Loading the layouts needs an attached activity; without one, the sets and animations
        // stay uninitialised.
        if (activity != null) {
            constraintSetMainContent.load(
                activity, R.layout.fragment_series_2
            )

            constraintSetMainContent2.load(
                activity, R.layout.fragment_series_3
            )

            constraintSetQuickActionSidebar.load(
                activity, R.layout.fragment_series_1
            )
            initAnimations()


        }

        // Pixel density used to convert dp to px; at density 2.0, 10dp becomes 20px.
        scale = resources.displayMetrics.density

        initFirstTimeCode()

        //returning our layout file
        return binding?.root
    }


    fun initFirstTimeCode() {
        checkQuickActionsSidebarVisibilityStatus()



        // The Firebase reference and root node must be set before the row adapter is built,
        // because both are passed into it. In local mode they stay null and empty.
        if (Common.getAppStoragePreferenceMode(contextt) == AppConst.APP_STORAGE_PREF_MODE_FIREBASE) {
            try {
                firebaseDBReference = FirebaseDatabase.getInstance().reference
                rootNode = Common.getFirebaseRootNodeAddress(context, AppConst.useMD5forFirebaseEncryption)
                initializeSeriesFavoriteValueEventListener()

            } catch (exc: Exception) {
            }

        }

        setupRecyclerviewOneTime()
        setSliderAdapter()
        mainContentRecyclerView(true)

        setupClickListeners()

        setupFocusChangeListeners()
        observeSliderRecyclerview()

    }



    private var chunkSize = 10

    /////////////////MAIN CONTENT ADAPTER SETUP- START/////////////////////////////
    private var totalLoadedItemsInRecyclerview = 0
    private val constraintSetMainContent = ConstraintSet()
    private val constraintSetMainContent2 = ConstraintSet()
    private val constraintSetQuickActionSidebar = ConstraintSet()


    fun mainContentRecyclerView(shouldNotifyDashboard: Boolean) {
        // Reset the paging and selection state on every load. A rowIndex of -1 means no row is
        // selected yet.
        chunkSize = 10
        rowIndex = -1
        currentlyZoomRecyclerViewIndex = -1
        offset = 0
        totalCount = 0
        tempRange = 0
        areMoreMoviesAvailableInDB = false

        // Filled by loadSeriesList on the IO dispatcher. It is only read back on Main after
        // withContext returns, so the adapter never sees a list that is still being filled.
        val seriesFavoritesGenreList: ArrayList<SeriesModelClass> = ArrayList()

        try {
            // Cancel any earlier load first, so an older job can't finish later and overwrite this
            // load's adapter or visibility state.
            fetchCategoriesFromDBJob?.cancelChildren()
            fetchCategoriesFromDBJob?.cancel()
        } catch (exc: Exception) {

        }

        fetchCategoriesFromDBJob = lifecycleScope.launch(Dispatchers.Main) {
            showSeriesLoadingShimmer(shouldNotifyDashboard)
            withContext(Dispatchers.IO) {
                loadSeriesList(this@SeriesFragment, seriesFavoritesGenreList)
            }


            // An empty result shows the no-content view and blocks DPAD navigation instead of
            // building an adapter.
            if (seriesFavoritesGenreList.isNotEmpty()) {
                if (Common.getAppStoragePreferenceMode(contextt) == AppConst.APP_STORAGE_PREF_MODE_FIREBASE) {
                    startSeriesFavoriteFirebaseListener()
                } else if (Common.getAppStoragePreferenceMode(contextt) == AppConst.APP_STORAGE_PREF_MODE_LOCAL) {
                    if (seriesFavouritesListFromLocalDB.isNotEmpty()) {
                        val smc: SeriesModelClass = createAndReturnFavoriteModel()
                        // The favourites row goes at index 0, which is the position
                        // notifyFavoriteRowOnly refreshes. In Firebase mode it is not added here;
                        // the listener started above handles that mode.
                        seriesFavoritesGenreList.add(0, smc)
                    } else {
                        AppConst.seriesFavoritesRowShowing = false
                    }
                }


                binding?.rvMainContent?.visibility = View.VISIBLE
                binding?.rvSliderMovies?.visibility = View.VISIBLE
                binding?.containerNoContent?.visibility = View.GONE
                binding?.tvEmptyTitle?.text = ""
                blockDPAD = false


                seriesCategoriesAdapter = SeriesCategoriesAdapter(requireContext(), seriesFavoritesGenreList, binding?.posterBGColorPalleteView!!,
                    lifecycleScope, firebaseDBReference,
                    rootNode, Common.repo)

                if (binding?.rvMainContent != null) {
                    binding?.rvMainContent?.adapter = seriesCategoriesAdapter
                    // Row count including the favourites row when one was inserted.
                    totalLoadedItemsInRecyclerview = seriesFavoritesGenreList.size
                }
            } else {
                binding?.containerNoContent?.visibility = View.VISIBLE
                binding?.rvMainContent?.visibility = View.GONE
                binding?.rvSliderMovies?.visibility = View.GONE
                blockDPAD = true
                try {
                    val msg = getString(R.string.no_series_available)
                    binding?.tvEmptyTitle?.text = msg
                } catch (exc: Exception) {
                }
            }

            hideSeriesLoadingShimmer(shouldNotifyDashboard)

            // Clears the reload flags so a later reload can start.
            isReLoadingContent = false
            (contextt as DashboardTVActivity).loadingSeriesContent = false
            // The first load reports completion to the dashboard. A reload instead moves the
            // slider selection back to the first item.
            if (shouldNotifyDashboard) {
                (contextt as DashboardTVActivity).isFragmentLoadedCompletely("series_frag")
            } else {
                binding?.rvSliderMovies?.setSelectedPosition(0)
            }

        }

    }


    fun notifyFavoriteRowOnly() {
        seriesCategoriesAdapter?.notifyItemChanged(0)
    }

    fun notifyFavoriteRowTitle(size: Int) {
        try {
            // Only updates the title if the focused row has a category_name view. For size 3 the
            // text is the favourites label followed by "(3)".
            val tv: TextView? =
                binding?.rvMainContent?.focusedChild?.findViewById(R.id.category_name)
            tv!!.text = getString(R.string.favorites_camel_case) + "(" + size + ")"
        } catch (exc: Exception) {
        }
    }

    fun notifyFullAdapter() {
        seriesCategoriesAdapter?.notifyDataSetChanged()
    }

    fun notifyRowWithCategoryID(categoryID: String) {

        seriesCategoriesAdapter?.notifyRowWithCategoryID(categoryID)

    }


    fun notifySliderAdapter() {
        seriesSliderAdapter?.notifyDataSetChanged()
    }

    fun notifySubAdapterWithStreamID(seriesIndexPositionToNotify: String) {

        try {
            // Acts only on the poster list inside the currently focused row. With no focused row,
            // or an adapter of another type, the exception is swallowed and nothing is notified.
            val dpadRV = binding?.rvMainContent?.focusedChild?.findViewById<DpadRecyclerView>(R.id.mainRecyclerView)

            (dpadRV?.adapter as SeriesPosterAdapter).notifyItemPosition(seriesIndexPositionToNotify)
        } catch (exc: Exception) {
        }

    }


    fun notifySubAdapterWithStreamIDAfterResume(streamIDList: ArrayList<String>) {

        try {
            // Same focused-row lookup as notifySubAdapterWithStreamID; failures are silently
            // ignored.
            val dpadRV = binding?.rvMainContent?.focusedChild?.findViewById<DpadRecyclerView>(R.id.mainRecyclerView)

            (dpadRV?.adapter as SeriesPosterAdapter).notifyStreamIDs(streamIDList)
        } catch (exc: Exception) {
        }

    }

}
