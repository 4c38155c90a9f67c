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
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.activity.DashboardTVActivity
import com.dalredor.megatvsapphiretvboxapp.adapter.MovieCategoriesAdapter
import com.dalredor.megatvsapphiretvboxapp.adapter.MoviePosterAdapter
import com.dalredor.megatvsapphiretvboxapp.adapter.MoviesSliderAdapter
import com.dalredor.megatvsapphiretvboxapp.databinding.FragmentMoviesBinding
import com.dalredor.megatvsapphiretvboxapp.model.LiveStreamsDBModel
import com.dalredor.megatvsapphiretvboxapp.model.MoviesModelClass
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import com.rubensousa.dpadrecyclerview.DpadRecyclerView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MoviesFragment : Fragment() {
    var contextt: Context? = null
    private var _binding: FragmentMoviesBinding? = null
    private val binding get() = _binding
    private var currentlyZoomRecyclerViewIndex: Int = 0
    var totalCount = 0
    private var fetchCategoriesFromDBJob: Job? = null
    private var moviesSliderAdapter: MoviesSliderAdapter? = null
    var movieCategoriesAdapter: MovieCategoriesAdapter? = null

    private var firebaseDBReference: DatabaseReference? = null
    private var fromOnCreate = false

    private var artColor = 0
    private var chunkSize = 0
    private var offset = 0
    private var tempRange = 0
    var rowIndex = 0


    // Save quick access panel states
    private val constraintSetQuickActionSidebar = ConstraintSet()



    // Save main content states
    private val constraintSetMainContent = ConstraintSet()
    private val constraintSetMainContent2 = ConstraintSet()

    private val constraintSetHeadertitles = ConstraintSet()


    private var movieFavouritesListFromLocalDB = ArrayList<LiveStreamsDBModel>()



    private var areMoreMoviesAvailableInDB = false
    private var isReLoadingContent = false

    private var rootNode = ""


    private var scale = 0f

    fun mainContentRecyclerView(shouldNotifyDashboard: Boolean) {
        // This list is filled on the IO dispatcher and only read on Main after withContext
        // returns, so it is never touched by both threads at once.
        val tempMoviesList = ArrayList<MoviesModelClass>()
        chunkSize = 10
        // The value -1 means no row or zoomed row is selected yet. Paging state restarts at offset
        // 0 with chunks of 10.
        rowIndex = -1
        currentlyZoomRecyclerViewIndex = -1
        offset = 0
        totalCount = 0
        tempRange = 0



        areMoreMoviesAvailableInDB = false
        try {
            // A reload cancels any earlier fetch job so its results cannot overwrite this run's
            // adapter. Any exception from cancelling is ignored.
            if (fetchCategoriesFromDBJob != null) fetchCategoriesFromDBJob!!.cancelChildren()
            if (fetchCategoriesFromDBJob != null) fetchCategoriesFromDBJob!!.cancel()
        }catch (_:Exception){}


        // The job runs on lifecycleScope, so it is also cancelled when the fragment's lifecycle is
        // destroyed.
        fetchCategoriesFromDBJob = lifecycleScope.launch(Dispatchers.Main) {

            showMoviesLoadingShimmer(shouldNotifyDashboard)
            withContext(Dispatchers.IO) {
                loadMoviesOnBackground(this@MoviesFragment, tempMoviesList)
            }

            if (tempMoviesList.isNotEmpty()) {
                if (Common.getAppStoragePreferenceMode(contextt) == AppConst.APP_STORAGE_PREF_MODE_FIREBASE) {
                    startMovieFavoriteFirebaseListener()
                } else if (Common.getAppStoragePreferenceMode(contextt) == AppConst.APP_STORAGE_PREF_MODE_LOCAL) {
                    // In local mode a favourites row goes at index 0, but only when local
                    // favourites exist. Firebase mode starts a listener instead and adds nothing
                    // here.
                    if (movieFavouritesListFromLocalDB.isNotEmpty()) {
                        val mmc = createAndReturnFavoriteModel()
                        tempMoviesList.add(0, mmc)
                    } else {
                        AppConst.movieFavoritesRowShowing = false
                    }
                }

                binding?.rvMainContent?.visibility = View.VISIBLE
                binding?.rvSliderMovies?.visibility = View.VISIBLE
                binding?.containerNoContent?.visibility = View.GONE
                binding?.tvEmptyTitle?.text = ""
                setBlockDPAD(false)

                try {
                    // If the view is already gone, the !! on the palette view throws, and the
                    // catch leaves the previous adapter in place.
                    movieCategoriesAdapter = MovieCategoriesAdapter(
                        requireContext(),
                        tempMoviesList,
                        binding?.posterBGColorPalleteView!!,
                        lifecycleScope,
                        firebaseDBReference,
                        rootNode,
                        Common.getRepo()
                    )
                    if (binding?.rvMainContent != null) binding?.rvMainContent!!.adapter =
                        movieCategoriesAdapter
                } catch (_: Exception) {
                }
            } else {
                binding?.containerNoContent?.visibility = View.VISIBLE
                binding?.rvMainContent?.visibility = View.GONE
                binding?.rvSliderMovies?.visibility = View.GONE
                setBlockDPAD(true)
                hideMoviesLoadingShimmer(shouldNotifyDashboard)
                try {
                    binding?.tvEmptyTitle?.text = getString(R.string.no_movie_available)
                } catch (_: Exception) {
                }
            }

            isReLoadingContent = false
            (contextt as DashboardTVActivity).setLoadingMoviesContent(false)
            hideMoviesLoadingShimmer(shouldNotifyDashboard)
            // On a first load the dashboard is told the fragment finished. On a reload the slider
            // selection goes back to its first item instead.
            if (shouldNotifyDashboard) (contextt as DashboardTVActivity).isFragmentLoadedCompletely("movies_frag")
            else {
                binding?.rvSliderMovies?.setSelectedPosition(0)
            }
        }




    }

    fun notifyFavoriteRowTitle(size: Int) {
        try {
            // This renames whichever row has focus, so it is only correct while the favourites row
            // is focused. With no focused row the exception is swallowed and nothing changes.
            val focusedChild: View = binding!!.rvMainContent.focusedChild
            val tvTitle = focusedChild.findViewById<TextView>(R.id.category_name)
            tvTitle!!.text = "${getString(R.string.favorites_camel_case)}(${size})"
        } catch (_: Exception) {
        }
    }


    fun notifyFullAdapter() {
        try {
            movieCategoriesAdapter?.notifyDataSetChanged()
        } catch (_: Exception) {
        }
    }

    fun notifyRowWithCategoryID(categoryID: String) {
        movieCategoriesAdapter?.notifyRowWithCategoryID(categoryID)
    }

    fun notifySliderAdapter() {
        moviesSliderAdapter?.notifyDataSetChanged()
    }

    fun notifySubAdapterWithStreamIDAfterResume(streamIDList: ArrayList<String>) {
        try {
            // This only refreshes the poster adapter of the focused row. Other rows keep their old
            // state until they rebind.
            val focusedChild: View = binding!!.rvMainContent.focusedChild
            val subRecyclerView: DpadRecyclerView =
                focusedChild.findViewById(R.id.mainRecyclerView)
            val subAdapter: MoviePosterAdapter = subRecyclerView.adapter as MoviePosterAdapter
            subAdapter.notifyStreamIDs(streamIDList)
        } catch (_: Exception) {
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            contextt = context
        } catch (_: Exception) {
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Inflate the layout for this fragment
        _binding = FragmentMoviesBinding.inflate(inflater, container, false)
        try {
            // This is a fallback for when onAttach did not store a context.
            if (contextt == null && context != null) contextt = context
        } catch (_: Exception) {
        }

        fromOnCreate = true


        // Constraint sets are cloned before initAnimations so that transitions have their target
        // layouts. Without an activity, both the layout clones and initAnimations are skipped.
        constraintSetHeadertitles.clone(binding?.layout2)

        if (activity != null) {
            // Save quick access panel states
            constraintSetQuickActionSidebar.clone(activity, R.layout.fragment_movies_1)

            // Save main content states
            constraintSetMainContent.clone(activity, R.layout.fragment_movies_2)
            constraintSetMainContent2.clone(activity, R.layout.fragment_movies_3)
            initAnimations()
        }


        // Density converts dp to px; for example, at density 2.0, 10dp is 20px.
        scale = resources.displayMetrics.density
        initFirstTimeCode()

        return binding?.root
    }

}
