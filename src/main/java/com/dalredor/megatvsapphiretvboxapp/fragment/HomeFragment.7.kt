package com.dalredor.megatvsapphiretvboxapp.fragment

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.Fragment
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.adapter.ContinueWatchingMoviesSeriesAdapter
import com.dalredor.megatvsapphiretvboxapp.adapter.TopPicksAdapter
import com.dalredor.megatvsapphiretvboxapp.callback.CustomKeyboardCallbackListener
import com.dalredor.megatvsapphiretvboxapp.databinding.FragmentHomeBinding
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common

/**
 * Home screen fragment. The adapter notify helpers below swallow every exception, so a call made
 * before the views exist, or after they are gone, does nothing.
 */
class HomeFragment() : Fragment(), CustomKeyboardCallbackListener {

    internal var adapterContinueWatchingSeries: ContinueWatchingMoviesSeriesAdapter? = null
    private var fadeIn: Animation? = null
    private var fadeIn2: Animation? = null
    private var fadeOut: Animation? = null
    private var fadeOut2: Animation? = null
    internal var binding: FragmentHomeBinding? = null
    internal var contextt: Context? = null

    private var firebaseDBReference: DatabaseReference? = null
    private var onCreate = false
    internal var loginPreferencesSharedPref: SharedPreferences? = null
    private var scale = 0f
    private var slide_left: Animation? = null
    internal var slide_left2: Animation? = null
    private var zoom_in: Animation? = null
    private var zoom_in_2: Animation? = null
    private var zoom_in_4: Animation? = null
    private var zoom_out: Animation? = null
    private var zoom_out_2: Animation? = null
    private var zoom_out_4: Animation? = null

    //for animation position
    private val constraintSetHeadertitles: ConstraintSet = ConstraintSet()
    private val constraintSetSliderView: ConstraintSet = ConstraintSet()
    private val constraintSetRecentlyAdded: ConstraintSet = ConstraintSet()
    private val constraintSetEmptyHomeSlider: ConstraintSet = ConstraintSet()
    private val constraintSetMainContent: ConstraintSet = ConstraintSet()
    private val constraintSetSeries: ConstraintSet = ConstraintSet()

    /**
     * Assigned only in Firebase storage mode. Reading it in any other mode throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var rootNode : String
    /**
     * Set by recentlyAddedAdapterSet() during onCreateView. Before that, any access throws, and
     * the try blocks in the notify helpers absorb it.
     */
    private lateinit var adapterRecentlyAdded: TopPicksAdapter


    fun notifySeriesContinueWatchingAdapterFavoritesItem(streamID: String?) {
        adapterContinueWatchingSeries?.notifyItem(streamID)
    }

    fun notifySeriesContinueWatchingAdapterFull(){
        try {
            // Returns when no adapter has been created yet, and when the list is empty, so a full
            // rebind only runs when there are rows to redraw.
            adapterContinueWatchingSeries?: return
            if (adapterContinueWatchingSeries?.itemCount==0) return
            adapterContinueWatchingSeries?.notifyDataSetChanged()
        }catch (e: Exception){}
    }

    fun notifySeriesContinueWatchingAtPositionAfterResume(streamIDList : ArrayList<String>) {
        try {
            adapterContinueWatchingSeries?.notifyStreamIDs((streamIDList))
        }catch (e: Exception){}
    }



    //////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Recently Added Adapter starts
    //////////////////////////////////////////////////////////////////////////////////////////////////////////
    fun notifySubAdapterAtPosition(streamID : String?) {
        try {
            // Throws UninitializedPropertyAccessException if called before onCreateView, which the
            // catch absorbs.
            adapterRecentlyAdded.notifyItem(streamID)
        }catch (e: Exception){}
    }

    fun notifySubAdapterAtPositionAfterResume(streamIDList : ArrayList<String>) {
        try {
            adapterRecentlyAdded.notifyStreamIDs(streamIDList)
        }catch (e: Exception){}
    }

    fun notifyTopPicksAdapterFull() {
        try {
            // Skips the full rebind when there is nothing to show. The check below is then always
            // true.
            if (adapterRecentlyAdded.itemCount==0) return
            if (adapterRecentlyAdded.itemCount!=0){
                adapterRecentlyAdded.notifyDataSetChanged()
            }
        }catch (e: Exception){}
    }


    //////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Recently Added Adapter and Top Picks Adapter ends
    //////////////////////////////////////////////////////////////////////////////////////////////////////////




    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            contextt = context
        }catch (e: Exception){}
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {


        binding = FragmentHomeBinding.inflate(inflater,container, false)
        try {
            // onAttach normally sets contextt already. This only fills it if it is still null.
            if (contextt == null && context != null) {
                contextt = context
            }
        }catch (e: Exception){}

        // INVISIBLE keeps these views' space in the layout, while GONE removes it. The slider text
        // starts hidden either way.
        binding?.sliderMovieTitle?.visibility = View.INVISIBLE
        binding?.sliderContainerRatingDuration?.visibility = View.INVISIBLE
        binding?.sliderContainerGenreDirector?.visibility = View.INVISIBLE
        binding?.sliderMovieDescription?.visibility = View.INVISIBLE
        binding?.sliderTvReleaseDate?.visibility = View.GONE
        binding?.tvVideoQualityName?.visibility = View.GONE
        binding?.tvAudioQualityName?.visibility = View.GONE

        //header titles
        constraintSetHeadertitles.clone(binding?.layout)


        // requireActivity() throws when the fragment is detached. With no activity, every
        // Animation field stays null.
        if (activity != null) {
        //unit 3 slider view container
        constraintSetSliderView.clone(requireActivity(), R.layout.fragment_home_2)

        //unit 4 recently added
        constraintSetRecentlyAdded.clone(requireActivity(), R.layout.fragment_home_3)

        //animation for recentlyAddedItemContainer when slider empty
        constraintSetEmptyHomeSlider.clone(requireActivity(), R.layout.fragment_home_3_empty_slider)

        //unit 5 main content
        constraintSetMainContent.clone(requireActivity(), R.layout.fragment_home_4)

        //unit 6 series
        constraintSetSeries.clone(requireActivity(), R.layout.fragment_home_5)

        //animations
        if (Common.isSelectedLocaleRTL(contextt)){
            // The RTL variants are chosen from the selected locale, not from the layout direction.
            slide_left = AnimationUtils.loadAnimation(activity, R.anim.slide_left_rtl)
            slide_left2 = AnimationUtils.loadAnimation(activity, R.anim.slide_left2_rtl)
            zoom_in = AnimationUtils.loadAnimation(activity, R.anim.zoom_in_rtl)
            zoom_out = AnimationUtils.loadAnimation(activity, R.anim.zoom_out_rtl)
            zoom_in_2 = AnimationUtils.loadAnimation(activity, R.anim.zoom_in_2_rtl)
            zoom_out_2 = AnimationUtils.loadAnimation(activity, R.anim.zoom_out_2_rtl)
            zoom_in_4 = AnimationUtils.loadAnimation(activity, R.anim.zoom_in_4_rtl)
            zoom_out_4 = AnimationUtils.loadAnimation(activity, R.anim.zoom_out_4_rtl)
        }else{
            slide_left = AnimationUtils.loadAnimation(activity, R.anim.slide_left)
            slide_left2 = AnimationUtils.loadAnimation(activity, R.anim.slide_left2)
            zoom_in = AnimationUtils.loadAnimation(activity, R.anim.zoom_in)
            zoom_out = AnimationUtils.loadAnimation(activity, R.anim.zoom_out)
            zoom_in_2 = AnimationUtils.loadAnimation(activity, R.anim.zoom_in_2)
            zoom_out_2 = AnimationUtils.loadAnimation(activity, R.anim.zoom_out_2)
            zoom_in_4 = AnimationUtils.loadAnimation(activity, R.anim.zoom_in_4)
            zoom_out_4 = AnimationUtils.loadAnimation(activity, R.anim.zoom_out_4)
        }
        fadeIn = AnimationUtils.loadAnimation(activity, R.anim.fade_in)
        fadeOut = AnimationUtils.loadAnimation(activity, R.anim.fade_out)
        fadeIn2 = AnimationUtils.loadAnimation(activity, R.anim.fade_in_2)
        fadeOut2 = AnimationUtils.loadAnimation(activity, R.anim.fade_out_2)
        }//activity


        //Firebase Initialization

        if (Common.getAppStoragePreferenceMode(contextt)==AppConst.APP_STORAGE_PREF_MODE_FIREBASE){

            try {
                firebaseDBReference = FirebaseDatabase.getInstance().reference
            } catch (e: Exception) {
            }


            try {
                // A failure here leaves rootNode uninitialized.
                rootNode = Common.getFirebaseRootNodeAddress(context, AppConst.useMD5forFirebaseEncryption)
            } catch (e: Exception) {
            }
        }


        try {
            loginPreferencesSharedPref = contextt?.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE)
        } catch (e: Exception) {
        }

        // Converts dp to px. For example, 10dp at density 2.0 gives 20px.
        scale = resources.displayMetrics.density

        // Set before the adapters are built below.
        onCreate = true

        //adapter init and set
        observeHomeSliderList()




        recentlyAddedAdapterSet()

        setContinueWatchingMoviesRecyclerviewForFirstTime()

        setContinueWatchingSeriesRecyclerviewForFirstTime()

        setupClickListener()

        setupFocusChangeListeners()

        observeRecyclerviewTopAdded()

        initVerificationParams()

        // In Firebase mode, the event listeners fill the continue-watching rows. Otherwise the
        // rows are filled once here.
        if (Common.getAppStoragePreferenceMode(contextt)==AppConst.APP_STORAGE_PREF_MODE_FIREBASE){
            initializeRecentlyWatchedMoviesSeriesEventListeners()
        }else{
            updateContinueWatchingMoviesAdapter("")
            updateContinueWatchingSeriesAdapter("")
        }



        //RootConstraintLayout
        return binding?.root!!

    }

}
