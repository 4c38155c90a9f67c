package com.dalredor.megatvsapphiretvboxapp.fragment

import android.content.Context
import android.view.View
import android.view.animation.Animation
import androidx.fragment.app.Fragment
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener
import com.dalredor.megatvsapphiretvboxapp.adapter.ContinueWatchingMoviesSeriesAdapter
import com.dalredor.megatvsapphiretvboxapp.callback.CustomKeyboardCallbackListener
import com.dalredor.megatvsapphiretvboxapp.databinding.FragmentHomeBinding
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common

class HomeFragment : Fragment(), CustomKeyboardCallbackListener {
    internal var binding: FragmentHomeBinding? = null
    internal var contextt: Context? = null

    private var fadeIn: Animation? = null
    private var pauseChangePhotoEffect: Boolean = false
    private var rowIndex = -1
    private var currentlyZoomRecyclerViewIndex = 0
    private var selectedPosition = 0
    private var selectedStreamType: String = ""

    /**
     * The slider is stopped before super.onPause and started again in onResume, so it only runs
     * while the fragment is resumed.
     */
    override fun onPause() {
        stopSliderHandler()
        super.onPause()
    }

    /**
     * Index -2 only swaps the background photo and returns early, but rowIndex still keeps -2
     * afterwards.
     */
    fun onReceiveRowIndex(index: Int) {
        rowIndex = index
        if (index == -2) {
            changePhoto()
            return
        }

        // On the continue-watching row the photo effect is paused and imageView2 is hidden.
        // Nothing in this method turns either back on.
        if (index == AppConst.rowIndexContinueWatching) {
            pauseChangePhotoEffect = true
            binding?.let { binding ->
                if (binding.imageView2 != null) {
                    binding.imageView2.visibility = View.GONE
                }
            }
        }

        // The top shadow is only changed when the row differs from currentlyZoomRecyclerViewIndex.
        // Row 0 hides it and any other row shows it.
        if (index != currentlyZoomRecyclerViewIndex){
            if (rowIndex == 0){
                binding?.let { binding ->
                    if (binding.viewParentTopShadow != null) {
                        binding.viewParentTopShadow.visibility = View.GONE
                    }
                }
            }else{
                binding?.let { binding ->
                    if (binding.viewParentTopShadow != null) {
                        binding.viewParentTopShadow.visibility = View.VISIBLE
                    }
                }
            }
        }
    }

    internal var adapterContinueWatchingMovies: ContinueWatchingMoviesSeriesAdapter? = null
    internal var adapterContinueWatchingSeries: ContinueWatchingMoviesSeriesAdapter? = null

    override fun onResume() {
        resumeSliderHandler()
        try {
            // The fade-in only runs when AppConst asks for it. Any exception from the animation is
            // ignored and the resume still completes.
            if (AppConst.shouldAnimateFragmentOnResume){
                if (binding != null){
                    binding?.layout?.startAnimation(fadeIn)
                }
            }
        }catch (e: Exception){}

        super.onResume()
    }

    private var rootNode: String = ""
    private var firebaseDBReference: DatabaseReference? = null
    private var MovieRecentlyWatchedValueEventListener: ValueEventListener? = null
    private var SeriesRecentlyWatchedValueEventListener: ValueEventListener? = null

    override fun onStart() {
        super.onStart()
        // Listeners are only attached in Firebase storage mode. In other modes this does nothing.
        if (Common.getAppStoragePreferenceMode(contextt) == AppConst.APP_STORAGE_PREF_MODE_FIREBASE) {
            // Drop any earlier registration before attaching the recently-watched listeners again
            try {
                if (MovieRecentlyWatchedValueEventListener != null){
                    firebaseDBReference?.child(rootNode)
                            ?.child(AppConst.PARENT_PATH_RECENT)?.child(AppConst.CHILD_PATH_MOVIES)?.orderByChild("timestamp")?.removeEventListener(MovieRecentlyWatchedValueEventListener!!)
                }
                // If the listener is still null, the !! throws into the empty catch and nothing is
                // attached.
                firebaseDBReference?.child(rootNode)?.child(AppConst.PARENT_PATH_RECENT)?.child(AppConst.CHILD_PATH_MOVIES)?.orderByChild("timestamp")?.addValueEventListener(MovieRecentlyWatchedValueEventListener!!)
            }catch (e: Exception){}
            // Series sits in its own try so a failure on the movies path does not stop this
            // registration.
            try {
                if (SeriesRecentlyWatchedValueEventListener != null){
                    firebaseDBReference?.child(rootNode)?.child(AppConst.PARENT_PATH_RECENT)?.child(AppConst.CHILD_PATH_SERIES)?.orderByChild("timestamp")?.removeEventListener(SeriesRecentlyWatchedValueEventListener!!)
                }
                firebaseDBReference?.child(rootNode)?.child(AppConst.PARENT_PATH_RECENT)
                        ?.child(AppConst.CHILD_PATH_SERIES)?.orderByChild("timestamp")?.addValueEventListener(
                                SeriesRecentlyWatchedValueEventListener!!
                        )
            }catch (e: Exception){}
        }
    }

    override fun onStop() {
        super.onStop()
        // Detaches the same listeners onStart attached, so updates stop while the fragment is not
        // visible.
        if (Common.getAppStoragePreferenceMode(contextt) == AppConst.APP_STORAGE_PREF_MODE_FIREBASE) {
            try {
                if (MovieRecentlyWatchedValueEventListener != null){
                    firebaseDBReference?.child(rootNode)?.child(AppConst.PARENT_PATH_RECENT)?.child(AppConst.CHILD_PATH_MOVIES)?.removeEventListener(MovieRecentlyWatchedValueEventListener!!)
                }
            }catch (e: Exception){}

            try {
                if (SeriesRecentlyWatchedValueEventListener != null){
                    firebaseDBReference?.child(rootNode)?.child(AppConst.PARENT_PATH_RECENT)?.child(AppConst.CHILD_PATH_SERIES)?.removeEventListener(SeriesRecentlyWatchedValueEventListener!!)
                }

            }catch (e: Exception){}

        }
    }

    /**
     * Any stream type other than "movie", including the empty default, is treated as a series.
     */
    override fun onSubmitButtonPressed() {
        if (selectedStreamType == "movie"){
            watchNowButtonClickedForMovie(selectedPosition)
        }else{
            watchNowButtonClickedForSeries(selectedPosition)
        }
    }

    /**
     * Shows or hides the continue-watching movies row. In Firebase mode it follows
     * AppConst.movieRecentList, and in local mode it follows the adapter's item count. Any other
     * storage mode leaves the views unchanged.
     */
    fun refreshContinueWatchingAdapterMovies(){
        if (Common.getAppStoragePreferenceMode(contextt) == AppConst.APP_STORAGE_PREF_MODE_FIREBASE) {
            try {
                if (AppConst.movieRecentList.isNotEmpty()){
                    // The title is only re-shown when the list itself was not visible yet.
                    if (binding?.rvMainContent == null || binding?.rvMainContent?.visibility != View.VISIBLE){
                        binding?.rvMainContent?.visibility = View.VISIBLE
                        if (binding?.tvContinueWatchingMovies == null || binding?.tvContinueWatchingMovies?.visibility != View.VISIBLE){
                            binding?.tvContinueWatchingMovies?.visibility = View.VISIBLE
                        }
                    }
                    if (adapterContinueWatchingMovies != null && adapterContinueWatchingMovies != null){
                        adapterContinueWatchingMovies!!.updateDataSet(AppConst.movieRecentList)
                    }
                }else{
                    // An empty list hides both the title and the list.
                    binding?.tvContinueWatchingMovies?.visibility = View.GONE
                    binding?.rvMainContent?.visibility = View.GONE
                }
            }catch (e: Exception){}
        }else if (Common.getAppStoragePreferenceMode(contextt) == AppConst.APP_STORAGE_PREF_MODE_LOCAL) {
            // In local mode the adapter already holds the data, so it only needs notifying.
            try {
                if (adapterContinueWatchingMovies != null && adapterContinueWatchingMovies?.itemCount != null && adapterContinueWatchingMovies?.itemCount != 0){
                    if (binding?.rvMainContent == null || binding?.rvMainContent?.visibility != View.VISIBLE){
                        binding?.rvMainContent?.visibility = View.VISIBLE
                        if (binding?.tvContinueWatchingMovies == null || binding?.tvContinueWatchingMovies?.visibility != View.VISIBLE){
                            binding?.tvContinueWatchingMovies?.visibility = View.VISIBLE
                        }
                    }
                    adapterContinueWatchingMovies?.notifyDataSetChanged()

                    // Focus returns to the first item after every refresh.
                    binding?.rvMainContent?.setSelectedPosition(0)
                }else{
                    binding?.tvContinueWatchingMovies?.visibility = View.GONE
                    binding?.rvMainContent?.visibility = View.GONE
                }
            }catch (e: Exception){}
        }
    }

    /**
     * Series counterpart of refreshContinueWatchingAdapterMovies. In Firebase mode it reads
     * AppConst.continueWatchingSeriesListFromFirebase.
     */
    fun refreshContinueWatchingAdapterSeries(){
        if (Common.getAppStoragePreferenceMode(contextt) == AppConst.APP_STORAGE_PREF_MODE_FIREBASE) {
            try {
                if (AppConst.continueWatchingSeriesListFromFirebase.isNotEmpty()){
                    if (binding?.rvContinueWatchingSeries == null || binding?.rvContinueWatchingSeries?.visibility != View.VISIBLE){
                        binding?.rvContinueWatchingSeries?.visibility = View.VISIBLE
                        if (binding?.tvContinueWatchingSeries == null || binding?.tvContinueWatchingSeries?.visibility != View.VISIBLE){
                            binding?.tvContinueWatchingSeries?.visibility = View.VISIBLE
                        }
                    }
                    if (adapterContinueWatchingSeries != null && adapterContinueWatchingSeries != null){
                        adapterContinueWatchingSeries!!.updateDataSet(AppConst.continueWatchingSeriesListFromFirebase)
                    }

                    // Unlike the movies row, the Firebase path here also resets the selection to
                    // the first item.
                    binding?.rvContinueWatchingSeries?.setSelectedPosition(0)
                }else{
                    binding?.tvContinueWatchingSeries?.visibility = View.GONE
                    binding?.rvContinueWatchingSeries?.visibility = View.GONE
                }
            }catch (e: Exception){}
        }else if (Common.getAppStoragePreferenceMode(contextt) == AppConst.APP_STORAGE_PREF_MODE_LOCAL) {
            try {
                if (adapterContinueWatchingSeries != null && adapterContinueWatchingSeries?.itemCount != null && adapterContinueWatchingSeries?.itemCount != 0){
                    if (binding?.rvContinueWatchingSeries == null || binding?.rvContinueWatchingSeries?.visibility != View.VISIBLE){
                        binding?.rvContinueWatchingSeries?.visibility = View.VISIBLE
                        if (binding?.tvContinueWatchingSeries == null || binding?.tvContinueWatchingSeries?.visibility != View.VISIBLE){
                            binding?.tvContinueWatchingSeries?.visibility = View.VISIBLE
                        }
                    }

                    // Here the selection is set before notifyDataSetChanged, while the movies row
                    // notifies first.
                    binding?.rvContinueWatchingSeries?.setSelectedPosition(0)
                    adapterContinueWatchingSeries?.notifyDataSetChanged()
                }else{
                    binding?.tvContinueWatchingSeries?.visibility = View.GONE
                    binding?.rvContinueWatchingSeries?.visibility = View.GONE
                }
            }catch (e: Exception){}
        }
    }

}
