/*
 * A settings screen that shows how many live channels, movies and series are in the watching
 * history. The user can tick any of the three rows and clear them after a confirmation dialog. On
 * creation the screen reads the night-mode setting and draws unticked boxes. It then fills the
 * three counts, either from in-memory AppConst lists (Firebase storage mode) or from Common.repo
 * on the IO dispatcher (local mode). The three isXContainerSelected flags are shared by the tick
 * listeners, the focus listeners that redraw the boxes, and the dialog's Yes button, which deletes
 * only the ticked groups and clears each flag once that group is handled. After a clear, a 200 ms
 * delayed post rebinds the counts, dismisses the dialog and reports the new total to the hosting
 * SettingsActivity.
 */
package com.dalredor.megatvsapphiretvboxapp.fragment

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope

import com.google.android.gms.tasks.Task
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.activity.SettingsActivity
import com.dalredor.megatvsapphiretvboxapp.databinding.FragmentWatchingHistoryBinding
import com.dalredor.megatvsapphiretvboxapp.model.ContinueWatchingMoviesSeriesClass
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Expects to be hosted by SettingsActivity. Where `as?` is used, a different host just skips the
 * call. The hard casts inside try blocks swallow the failure. The hard cast in
 * deleteLiveRecentlyWatchedFromFirebase throws into the Yes button's catch, which closes the
 * dialog.
 */
class WatchingHistoryFragment : Fragment() {

    /**
     * Host context, kept from onAttach with a fallback in onCreateView. The theme, storage-mode
     * and SettingsActivity calls go through it. The Firebase root-address lookup uses the
     * Fragment's own context instead.
     */
    var contextt: Context? = null
    
    /**
     * View binding set in onCreateView. All view access goes through ?., so a call made before
     * inflation changes nothing instead of throwing.
     */
    private var binding: FragmentWatchingHistoryBinding? = null
    /**
     * Kept so the delayed refresh after a clear can dismiss it. showConfirmationDialog replaces it
     * with a new instance each time.
     */
    private var dialogConfirmation: CustomDialogConfirmation? = null

    /**
     * Counts used only in local storage mode. They are filled by
     * getLiveMovieSeriesCountFromLocalDB, overwritten per group after a delete, then summed by
     * updateWatchingHistoryFromLocalDB. Firebase mode reads list sizes instead and never writes
     * these.
     */
    var liveCount: Int = 0
    var vodCount: Int = 0
    var seriesCount: Int = 0

    /**
     * Tick state of the three rows. Reset to false on every onCreateView and toggled by the row
     * click listeners. The Yes button reads them to choose what to delete, and resetCheckBox or
     * the *StatusUpdatedInFirebase helpers clear them again after a group is handled.
     */
    internal var isLiveContainerSelected: Boolean = false
    internal var isVODContainerSelected: Boolean = false
    internal var isSeriesContainerSelected: Boolean = false

    /**
     * Starts true, so if Common.getNightMode throws, the screen keeps the white (night) checkbox
     * images.
     */
    private var isNightMode = true

    /**
     * Fades the back arrow in, then moves focus to the live-channels row, the first of the three
     * tickable rows.
     */
    fun requestFocusFirstItem() {
        showBackNavigation()
        try {
            binding?.containerLiveChannels?.requestFocus()
        } catch (e: Exception) {
        }

    }

    /**
     * Setting contextt here means it already exists when onCreateView reads the theme and storage
     * settings.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            contextt = context
        } catch (e: java.lang.Exception) {
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentWatchingHistoryBinding.inflate(inflater, container, false)

        try {
            // Fallback for when onAttach left contextt null, so the settings lookups below still
            // get a context.
            if (contextt == null && context != null) {
                contextt = context
            }
        }catch (e:Exception){}

        // A new view always starts with nothing ticked, to match the unchecked images set just
        // below. Without this, flags from an earlier view would survive while its images reset.
        isLiveContainerSelected = false
        isVODContainerSelected = false
        isSeriesContainerSelected = false

        try {
            isNightMode = Common.getNightMode(contextt)

        } catch (ex: Exception) {
        }
        // Only the unchecked image is chosen by theme here. The click listeners always use the
        // white variants, and the focus listener draws the theme variant once a row loses focus.
        if (isNightMode) {
            // checkbox images for night mode
            binding?.ivLiveChannels?.setImageResource(R.drawable.icon_checkbox_unchecked_white)
            binding?.ivVod?.setImageResource(R.drawable.icon_checkbox_unchecked_white)
            binding?.ivSeries?.setImageResource(R.drawable.icon_checkbox_unchecked_white)
        } else {
            // checkbox images for day mode
            binding?.ivLiveChannels?.setImageResource(R.drawable.icon_checkbox_unchecked_black)
            binding?.ivVod?.setImageResource(R.drawable.icon_checkbox_unchecked_black)
            binding?.ivSeries?.setImageResource(R.drawable.icon_checkbox_unchecked_black)
        }

        // Counts are requested before listeners are attached. In local mode the counts arrive
        // later, when the coroutine started by initialize resumes on Main.
        initialize()
        setupclickListeners()
        setupFocusChangeListener()

        return binding?.root
    }
    
    /**
     * Picks the count source by storage mode. Firebase mode reads the AppConst list sizes
     * synchronously; local mode queries the repository off the main thread. Any other mode value
     * leaves the count texts as the layout defines them.
     */
    private fun initialize(){
        if (Common.getAppStoragePreferenceMode(contextt) == AppConst.APP_STORAGE_PREF_MODE_FIREBASE) {
            bindLiveMovieSeriesCountFromFirebase()
        } else if (Common.getAppStoragePreferenceMode(contextt) == AppConst.APP_STORAGE_PREF_MODE_LOCAL) {
            getLiveMovieSeriesCountFromLocalDB()
        }
    }

    /**
     * Each row toggles only its own flag and image. For example, a first click on the VOD row sets
     * isVODContainerSelected to true and shows the checked image; a second click sets it back to
     * false and shows the unchecked one.
     */
    fun setupclickListeners() {
        binding?.containerLiveChannels?.setOnClickListener {
            if (!isLiveContainerSelected) {
                isLiveContainerSelected = true
                binding?.ivLiveChannels?.setImageResource(R.drawable.icon_checkbox_checked_white)
            } else {
                isLiveContainerSelected = false
                binding?.ivLiveChannels?.setImageResource(R.drawable.icon_checkbox_unchecked_white)
            }
        }
        binding?.containerVod?.setOnClickListener {
            if (!isVODContainerSelected) {
                isVODContainerSelected = true
                binding?.ivVod?.setImageResource(R.drawable.icon_checkbox_checked_white)
            } else {
                isVODContainerSelected = false
                binding?.ivVod?.setImageResource(R.drawable.icon_checkbox_unchecked_white)
            }
        }

        binding?.containerSeries?.setOnClickListener {
            if (!isSeriesContainerSelected) {
                isSeriesContainerSelected = true
                binding?.ivSeries?.setImageResource(R.drawable.icon_checkbox_checked_white)
            } else {
                isSeriesContainerSelected = false
                binding?.ivSeries?.setImageResource(R.drawable.icon_checkbox_unchecked_white)
            }
        }

        // With nothing ticked, Clear All skips the dialog and passes an empty string to
        // SettingsActivity.updateContinueWatchingSettings. With at least one row ticked it opens
        // the confirmation dialog, whose Yes button does the deletes.
        binding?.btnClearAll?.setOnClickListener {
            if (!isLiveContainerSelected && !isVODContainerSelected && !isSeriesContainerSelected) {
                isLiveContainerSelected = false
                isVODContainerSelected = false
                isSeriesContainerSelected = false
                (contextt as? SettingsActivity)?.updateContinueWatchingSettings("")
            } else {
                showConfirmationDialog()

            }

        }
    }

    /**
     * Runs 200 ms later on the main looper, after the dialog's coroutine has stored new per-group
     * counts. It rebinds the texts, dismisses the dialog if still showing, and reports the sum as
     * a string. Example: live 0, vod 3, series 2 after clearing live reports "5".
     */
    internal fun updateWatchingHistoryFromLocalDB() {
        var totalVideosCount = 0;
        Handler(Looper.getMainLooper()).postDelayed({
            bindLiveMoviesSeriesCount(liveCount, vodCount, seriesCount)
            totalVideosCount = liveCount + vodCount + seriesCount
            if (dialogConfirmation != null && dialogConfirmation != null && dialogConfirmation!!.isShowing) {
                dialogConfirmation!!.dismiss()
            }
            (contextt as? SettingsActivity)?.updateContinueWatchingSettings(totalVideosCount.toString())
        }, 200)
    }

    /**
     * Firebase counterpart of the delayed step. The total is the live list size plus the combined
     * movies-and-series list size. If the size sum throws, the total stays 0 and "0" is still
     * reported.
     */
    private fun updateWatchingHistoryFromFirebase() {
        var totalVideosCount = 0;
        Handler(Looper.getMainLooper()).postDelayed({
            try {
                totalVideosCount =
                    AppConst.liveRecentList.size + getMoviesSeriesFromContiueWatchingList().size
                // Rebinds all three texts from the same lists the total was just summed from.
                bindLiveMovieSeriesCountFromFirebase()
            } catch (e: java.lang.Exception) {
            }
            if (dialogConfirmation != null && dialogConfirmation != null && dialogConfirmation!!.isShowing) {
                dialogConfirmation!!.dismiss()
            }
            (contextt as? SettingsActivity)?.updateContinueWatchingSettings(totalVideosCount.toString())
        }, 200)
    }

    /**
     * Builds a new list holding movie entries followed by series entries, so the caller can take
     * one combined size. Example: 4 movie and 2 series entries give a list of 6. The AppConst
     * lists are only read here.
     */
    private fun getMoviesSeriesFromContiueWatchingList(): ArrayList<ContinueWatchingMoviesSeriesClass> {
        val continueWatchingList: ArrayList<ContinueWatchingMoviesSeriesClass> = ArrayList()

        if (AppConst.movieRecentList.isNotEmpty()) {
            continueWatchingList.addAll(AppConst.movieRecentList)
        }
        if (AppConst.continueWatchingSeriesListFromFirebase.isNotEmpty()) {
            continueWatchingList.addAll(AppConst.continueWatchingSeriesListFromFirebase)
        }

        return continueWatchingList
    }


    /**
     * Removes the live node at root / PARENT_PATH_RECENT / CHILD_PATH_LIVE, with the root taken
     * from Common.getFirebaseRootNodeAddress.
     */
    private fun deleteLiveRecentlyWatchedFromFirebase() {
        var macInfo = ""
        try {
            macInfo =
                Common.getFirebaseRootNodeAddress(context, AppConst.useMD5forFirebaseEncryption)
        } catch (e: java.lang.Exception) {
        }
        // removeValueTask is set only when every link of the ?. chain is non-null. If ref is null,
        // no delete is issued and the local state below stays as it was.
        var removeValueTask: Task<Void?>? = null
        (contextt as SettingsActivity).ref?.child(macInfo)
            ?.child(AppConst.PARENT_PATH_RECENT)
            ?.child(AppConst.CHILD_PATH_LIVE)?.run {
                removeValueTask = removeValue()
            }
        // The in-memory list, the adapter flag and the checkbox are reset only if the task reports
        // isSuccessful at the moment it is checked, right after removeValue returns.
        if (removeValueTask != null && removeValueTask!!.isSuccessful) {
            try {
                // Raises the shared AppConst flag for live channel history in the same step that
                // clears the in-memory live list.
                AppConst.shouldNotifyLiveCategoriesAdapterForChannelHistory = true
                AppConst.liveRecentList.clear()
                resetCheckBox("live")

            } catch (e: java.lang.Exception) {
            }
        }
    }


    /**
     * Same removal for the movies node. movieRecentList is cleared only when the task reports
     * success, but the VOD checkbox and flag are reset through vodStatusUpdatedInFirebase either
     * way. Every failure in this method is swallowed inside it.
     */
    private fun deleteMoviesRecentlyWatchedFromFirebase() {
        var macInfo = ""
        try {
            macInfo =
                Common.getFirebaseRootNodeAddress(context, AppConst.useMD5forFirebaseEncryption)
        } catch (e: java.lang.Exception) {
        }
        try {
            var removeValueTask: Task<Void?>? = null
            (contextt as SettingsActivity).ref?.child(macInfo)
                ?.child(AppConst.PARENT_PATH_RECENT)
                ?.child(AppConst.CHILD_PATH_MOVIES)?.run {
                    removeValueTask = removeValue()
                }
            if (removeValueTask != null && removeValueTask!!.isSuccessful){
                AppConst.movieRecentList.clear()
            }

            vodStatusUpdatedInFirebase()
        } catch (e: java.lang.Exception) {
        }

    }

    /**
     * Series records are not removed. Each distinct series id from the in-memory list gets its
     * showInContinueWatchingList child set to the string "false" via updateChildren. The in-memory
     * list is cleared right after the updates are issued, without waiting on their tasks.
     */
    private fun deleteSeriesRecentlyWatchedFromFirebase() {
        var macInfo = ""
        try {
            macInfo =
                Common.getFirebaseRootNodeAddress(context, AppConst.useMD5forFirebaseEncryption)
        } catch (e: java.lang.Exception) {
        }

        try {
            val path =
                (contextt as SettingsActivity).ref?.child(macInfo)
                    ?.child(AppConst.PARENT_PATH_RECENT)
            // Deduplicates ids so a series with several entries is updated once. For example,
            // entries with ids A, A, B give two updates.
            val seriesIdsList: ArrayList<String> = ArrayList()

            if (AppConst.continueWatchingSeriesListFromFirebase.isNotEmpty()) {
                for (item in AppConst.continueWatchingSeriesListFromFirebase) {
                    if (!seriesIdsList.contains(item.seriesID)) {
                        // An entry with a null seriesID makes `!!` throw. The outer catch then
                        // skips the remaining updates, the list clear and the checkbox reset.
                        seriesIdsList.add(item.seriesID!!)
                    }
                }
            }
            if (seriesIdsList.isNotEmpty()) {
                for (id in seriesIdsList) {
                    val updates = hashMapOf<String, Any>(
                        "showInContinueWatchingList" to "false"
                    )
                    path?.child(AppConst.CHILD_PATH_SERIES)?.child(id)
                        ?.updateChildren(updates)
                }
                AppConst.continueWatchingSeriesListFromFirebase.clear()
            }
            // Resets the series checkbox and flag even when there were no ids to update.
            seriesStatusUpdatedInFirebase()

        } catch (e: java.lang.Exception) {
        }


    }

    /**
     * Runs on the fragment's lifecycleScope. The repository queries run on IO, and the texts are
     * bound after control returns to Main.
     */
    private fun getLiveMovieSeriesCountFromLocalDB() {
        lifecycleScope.launch(Dispatchers.Main) {
            withContext(Dispatchers.IO) {
                try {
                    // Movie and series counts are zeroed before recounting. liveCount is
                    // overwritten only at the end, so if anything above it throws, liveCount keeps
                    // its previous value.
                    vodCount = 0
                    seriesCount = 0
                    var list =
                        Common.repo?.getAllStreamsFromRecentWatchForContinueWatchingAdapter()
                    if (list == null) {
                        list = ArrayList()
                    }
                    if (list.isNotEmpty()) {
                        for (item in list) {
                            // Any entry whose streamType is not exactly "series", including a null
                            // entry, counts as VOD. Example: types movie, series, series, null
                            // give vodCount 2 and seriesCount 2.
                            if (item?.streamType == "series") {
                                seriesCount++
                            } else {
                                vodCount++
                            }
                        }
                    }
                    // When repo is null, `!!` throws and this assignment is skipped. The catch
                    // swallows the error, and the counts gathered so far are still bound.
                    liveCount = Common.repo?.liveRecentlyWatchedCount()!!
                } catch (e: java.lang.Exception) {
                }
            }

            bindLiveMoviesSeriesCount(liveCount, vodCount, seriesCount)
        }
    }

    /**
     * Each text is the list size plus the items or item string. The plural is used only above 1,
     * so 0 and 1 both take the singular: 3 gives "3 " plus the items string, 0 gives "0 " plus the
     * item string.
     */
    private fun bindLiveMovieSeriesCountFromFirebase() {
        if (AppConst.liveRecentList.size > 1) {
            binding?.tvCountLiveChannels?.text =
                "" + AppConst.liveRecentList.size + " " + getString(R.string.items)
        } else {
            binding?.tvCountLiveChannels?.text =
                "" + AppConst.liveRecentList.size + " " + getString(R.string.item)
        }
        if (AppConst.movieRecentList.size > 1) {
            binding?.tvCountVod?.text =
                "" + AppConst.movieRecentList.size + " " + getString(R.string.items)
        } else {
            binding?.tvCountVod?.text =
                "" + AppConst.movieRecentList.size + " " + getString(R.string.item)
        }
        if (AppConst.continueWatchingSeriesListFromFirebase.size > 1) {
            binding?.tvCountSeries?.text =
                "" + AppConst.continueWatchingSeriesListFromFirebase.size + " " + getString(R.string.items)
        } else {
            binding?.tvCountSeries?.text =
                "" + AppConst.continueWatchingSeriesListFromFirebase.size + " " + getString(R.string.item)
        }
    }

    /**
     * Local-mode counterpart with the same plural rule, but with English words written into the
     * code instead of string resources. For example, 1 gives "1 item" and 2 gives "2 items".
     */
    private fun bindLiveMoviesSeriesCount(liveCount: Int, moviesCount: Int, seriesCount: Int) {
        try {
            if (liveCount > 1) {
                binding?.tvCountLiveChannels?.text = "" + liveCount + " items"
            } else {
                binding?.tvCountLiveChannels?.text = "" + liveCount + " item"
            }
            if (moviesCount > 1) {
                binding?.tvCountVod?.text = "" + moviesCount + " items"
            } else {
                binding?.tvCountVod?.text = "" + moviesCount + " item"
            }
            if (seriesCount > 1) {
                binding?.tvCountSeries?.text = "" + seriesCount + " items"
            } else {
                binding?.tvCountSeries?.text = "" + seriesCount + " item"

            }
        } catch (e: java.lang.Exception) {

        }
    }

    /**
     * Returns the repository's live history count, or 0 when repo is null or the call throws.
     */
    private fun getLiveRecentlyWatchedChannelCountFromLocalDB(): Int {
        var size = 0
        try {
            size = Common.repo?.liveRecentlyWatchedCount()!!
        } catch (e: java.lang.Exception) {
        }
        return size
    }

    /**
     * Yes/No dialog that reuses the exit-app layout with its texts replaced. As an inner class it
     * reads and writes the fragment's flags and counts directly, and its Yes button performs the
     * deletes for whichever rows are ticked.
     */
    inner class CustomDialogConfirmation(private val c: Activity) : Dialog(c) {
        var titleText: TextView? = null
        var messageText: TextView? = null
        var tvPositiveButton: TextView? = null
        var tvNegativeButton: TextView? = null
        var btnExit: LinearLayout? = null
        var btnCancel: LinearLayout? = null

        public override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.custom_layout_exit_app)
            btnExit = findViewById(R.id.btn_exit)
            btnCancel = findViewById(R.id.btn_cancel)
            tvPositiveButton = findViewById(R.id.tv_positive_button)
            tvNegativeButton = findViewById(R.id.tv_negative_button)
            titleText = findViewById(R.id.container_top)
            messageText = findViewById(R.id.title_exit_app)

            titleText?.text = getString(R.string.clear)
            messageText?.text = getString(R.string.are_you_sure_you_want_to_clear)
            tvPositiveButton?.text = getString(R.string.yes)
            tvNegativeButton?.text = getString(R.string.no)
            // The focus listeners recolour the two button labels; initial focus goes to Yes.
            btnExit?.onFocusChangeListener = OnFocusChangeAccountListener()
            btnCancel?.onFocusChangeListener = OnFocusChangeAccountListener()
            btnExit?.requestFocus()

            btnExit?.setOnClickListener {
                try {
                    // Storage mode is read again at click time, through the dialog's own context.
                    if (Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_FIREBASE) {
                        // Firebase deletes run in the fixed order live, movies, series, each only
                        // if its row is ticked. The delayed refresh is then scheduled whatever
                        // those calls did.
                        if (isLiveContainerSelected) {
                            deleteLiveRecentlyWatchedFromFirebase()
                        }
                        if (isVODContainerSelected) {
                            deleteMoviesRecentlyWatchedFromFirebase()
                        }
                        if (isSeriesContainerSelected) {
                            deleteSeriesRecentlyWatchedFromFirebase()
                        }
                        updateWatchingHistoryFromFirebase()
                    } else if (Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_LOCAL) {

                        // Each of these is set on IO only for a group whose delete and recount
                        // finished without throwing. They are read back on Main, so the checkbox
                        // resets touch views on the main thread.
                        var shouldResetLiveRecentlyWatchedListCheckbox = false
                        var shouldResetVODRecentlyWatchedListCheckbox = false
                        var shouldResetSeriesRecentlyWatchedListCheckbox = false

                        // The this@ label picks the fragment's lifecycleScope, since this code
                        // sits inside the dialog class.
                        this@WatchingHistoryFragment.lifecycleScope.launch(Dispatchers.Main) {
                            withContext(Dispatchers.IO) {
                                if (isLiveContainerSelected) {
                                    try {
                                        // Deletes, then re-queries, so liveCount holds what the
                                        // database still reports instead of an assumed 0.
                                        Common.repo?.deleteALLLiveRecentlyWatched()
                                        liveCount =
                                            Common.repo?.getAllRecentlyWatchedLiveStreams()?.size ?: 0
                                        AppConst.shouldNotifyLiveCategoriesAdapterForChannelHistory =
                                            true
                                        shouldResetLiveRecentlyWatchedListCheckbox = true
                                    } catch (e: java.lang.Exception) {
                                    }
                                }
                                if (isVODContainerSelected) {
                                    try {
                                        // The type argument limits the delete and the recount to
                                        // movie entries; the series block below passes "series"
                                        // the same way.
                                        Common.repo?.deleteALLRecentWatchedStreams("movie")
                                        vodCount =
                                            Common.repo?.getAllMovieStreamsFromRecentWatchDB("movie")?.size ?: 0
                                        AppConst.shouldNotifyContinueWatchingMoviesAdapter = true
                                        shouldResetVODRecentlyWatchedListCheckbox = true
                                    } catch (e: java.lang.Exception) {
                                    }
                                }
                                if (isSeriesContainerSelected) {
                                    try {
                                        Common.repo?.deleteALLRecentWatchedStreams("series")
                                        seriesCount =
                                            Common.repo?.getAllMovieStreamsFromRecentWatchDB("series")?.size ?: 0
                                        AppConst.shouldNotifyContinueWatchingSeriesAdapter = true
                                        shouldResetSeriesRecentlyWatchedListCheckbox = true
                                    } catch (e: java.lang.Exception) {
                                    }
                                }
                            }
                            // Only groups that were cleared get their box unticked. A group whose
                            // delete threw stays ticked, so pressing Yes again retries it.
                            if (shouldResetLiveRecentlyWatchedListCheckbox) {
                                resetCheckBox("live")
                            }
                            if (shouldResetVODRecentlyWatchedListCheckbox) {
                                resetCheckBox("movies")
                            }
                            if (shouldResetSeriesRecentlyWatchedListCheckbox) {
                                resetCheckBox("series")
                            }
                            // Schedules the delayed rebind, the dialog dismiss and the total
                            // report.
                            updateWatchingHistoryFromLocalDB()
                        }
                    }

                } catch (e: Exception) {
                    // Any exception escaping the branches above just closes the dialog, and no
                    // counts are refreshed in that case.
                    try {
                        dismiss()
                    } catch (e: Exception) {
                    }
                }
            }

            // No only closes the dialog; the ticks stay as they were.
            btnCancel?.setOnClickListener {
                try {
                    dismiss()
                } catch (e: Exception) {
                }
            }
        }


        /**
         * Matches on view tag strings from the layout. Gaining focus turns the matching label
         * white; losing focus restores the theme's default text colour.
         */
        inner class OnFocusChangeAccountListener : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (hasFocus) {
                    //value to change
                    try {
                        if (v?.tag == "btn_exit") {
                            tvPositiveButton?.setTextColor(
                                ResourcesCompat.getColor(
                                    resources,
                                    R.color.white,
                                    null
                                )
                            )
                        } else if (v?.tag == "btn_cancel") {
                            tvNegativeButton?.setTextColor(
                                ResourcesCompat.getColor(
                                    resources,
                                    R.color.white,
                                    null
                                )
                            )
                        }
                    } catch (e: Exception) {
                    }

                } else {
                    //reset to default
                    try {
                        val colorOnFocusChange = Common.getColorAccordingToTheme(
                            contextt, AppConst.TEXT_VIEW_COLOR_DEFAULT
                        )
                        if (v?.tag == "btn_exit") {
                            tvPositiveButton?.setTextColor(
                                colorOnFocusChange
                            )
                        } else if (v?.tag == "btn_cancel") {
                            tvNegativeButton?.setTextColor(
                                colorOnFocusChange
                            )
                        }
                    } catch (e: Exception) {
                    }


                }
            }
        }
    }

    /**
     * The dialog cannot be cancelled, ignores touches outside it, and has Back consumed by the key
     * listener. So it closes only when code calls dismiss. Showing it adds SettingsActivity's
     * shadow, and the dismiss listener removes it, so every close path hides the shadow.
     */
    fun showConfirmationDialog() {
        dialogConfirmation =
            CustomDialogConfirmation(requireActivity())

        dialogConfirmation?.setCancelable(false)
        dialogConfirmation?.setCanceledOnTouchOutside(false)
        dialogConfirmation?.show()

        try {
            (contextt as SettingsActivity).showDialogShadow()
        } catch (ex: java.lang.Exception) {
        }


        dialogConfirmation?.setOnKeyListener(object : DialogInterface.OnKeyListener {
            override fun onKey(dialog: DialogInterface?, keycode: Int, event: KeyEvent?): Boolean {
                // Returning true consumes Back, for both down and up events, so it never closes
                // the dialog.
                if (keycode == KeyEvent.KEYCODE_BACK) {
                    return true
                }
                return false
            }
        })

        dialogConfirmation?.setOnDismissListener { dialog ->
            try {
                (contextt as SettingsActivity).hideDialogShadow()
            } catch (ex: java.lang.Exception) {
            }

        }
    }


    /**
     * Accepts "live", "movies" or "series"; any other string changes nothing. It draws the
     * unchecked image for the current theme.
     */
    internal fun resetCheckBox(type: String) {
        try {
            if (isNightMode) {
                when (type) {
                    "live" -> binding?.ivLiveChannels?.setImageResource(R.drawable.icon_checkbox_unchecked_white)
                    "movies" -> binding?.ivVod?.setImageResource(R.drawable.icon_checkbox_unchecked_white)
                    "series" -> binding?.ivSeries?.setImageResource(R.drawable.icon_checkbox_unchecked_white)
                }
            } else {
                when (type) {
                    "live" -> binding?.ivLiveChannels?.setImageResource(R.drawable.icon_checkbox_unchecked_black)
                    "movies" -> binding?.ivVod?.setImageResource(R.drawable.icon_checkbox_unchecked_black)
                    "series" -> binding?.ivSeries?.setImageResource(R.drawable.icon_checkbox_unchecked_black)
                }
            }
        } catch (e: Exception) {
        }
        // Clears the matching flag outside the try, so the flag resets even if the image update
        // throws.
        when (type) {
            "live" -> isLiveContainerSelected = false
            "movies" -> isVODContainerSelected = false
            "series" -> isSeriesContainerSelected = false
        }
    }

    /**
     * Behaves the same as resetCheckBox("movies").
     */
    private fun vodStatusUpdatedInFirebase() {
        try {
            if (isNightMode) {
                binding?.ivVod?.setImageResource(R.drawable.icon_checkbox_unchecked_white)
            } else {
                binding?.ivVod?.setImageResource(R.drawable.icon_checkbox_unchecked_black)
            }
        } catch (e: java.lang.Exception) {
        }
        isVODContainerSelected = false
    }

    /**
     * Behaves the same as resetCheckBox("series").
     */
    private fun seriesStatusUpdatedInFirebase() {
        try {
            if (isNightMode) {
                binding?.ivSeries?.setImageResource(R.drawable.icon_checkbox_unchecked_white)
            } else {
                binding?.ivSeries?.setImageResource(R.drawable.icon_checkbox_unchecked_black)
            }
        } catch (e: java.lang.Exception) {
        }
        isSeriesContainerSelected = false
    }

    /**
     * Behaves the same as resetCheckBox("live").
     */
    private fun resetLiveCheckBox() {
        try {
            if (isNightMode) {
                binding?.ivLiveChannels?.setImageResource(R.drawable.icon_checkbox_unchecked_white)
            } else {
                binding?.ivLiveChannels?.setImageResource(R.drawable.icon_checkbox_unchecked_black)
            }
        } catch (e: java.lang.Exception) {
        }
        isLiveContainerSelected = false
    }

    /**
     * 300 ms fade of the back arrow's alpha from 1 to 0. Only alpha changes; visibility is left as
     * it was.
     */
    fun hideBackNavigation() {
        // Apply fade-out animation
        ObjectAnimator.ofFloat(binding?.ivBack, "alpha", 1f, 0f).run {
            duration = 300
            start()
        }

    }

    /**
     * Reverse 300 ms fade that always starts from fully transparent, whatever the current alpha.
     */
    fun showBackNavigation() {
        // Apply fade-in animation
        ObjectAnimator.ofFloat(binding?.ivBack, "alpha", 0f, 1f).run {
            duration = 300
            start()
        }

    }

    /**
     * Each view gets its own listener instance. The listener keeps no fields and reads only
     * fragment state, so sharing one instance would behave the same.
     */
    private fun setupFocusChangeListener() {
        binding?.btnClearAll?.onFocusChangeListener = OnFocusChangeAccountListener()
        binding?.containerLiveChannels?.onFocusChangeListener = OnFocusChangeAccountListener()
        binding?.containerVod?.onFocusChangeListener = OnFocusChangeAccountListener()
        binding?.containerSeries?.onFocusChangeListener = OnFocusChangeAccountListener()
    }

    /**
     * Recolours a row by its view tag. Gaining focus turns the label and count white and shows the
     * white checkbox, checked or not per the flag. Losing focus restores the theme text colour and
     * the theme checkbox image. Example: a ticked VOD row in day mode shows checked white while
     * focused, then checked black once focus leaves.
     */
    inner class OnFocusChangeAccountListener : View.OnFocusChangeListener {
        @SuppressLint("ResourceType")
        override fun onFocusChange(v: View?, hasFocus: Boolean) {
            if (hasFocus) {
                //value to change
                if (v?.tag == "btn_clear_all") {
                    binding?.tvClearAll?.setTextColor(
                        ResourcesCompat.getColor(
                            resources,
                            R.color.white,
                            null
                        )
                    )
                } else if (v?.tag == "container_live_channels_history") {
                    binding?.tvLiveChannels?.setTextColor(
                        ResourcesCompat.getColor(resources, R.color.white, null)
                    )
                    binding?.tvCountLiveChannels?.setTextColor(
                        ResourcesCompat.getColor(resources, R.color.white, null)
                    )
                    if (isLiveContainerSelected) {
                        binding?.ivLiveChannels?.setImageResource(R.drawable.icon_checkbox_checked_white)
                    } else {
                        binding?.ivLiveChannels?.setImageResource(R.drawable.icon_checkbox_unchecked_white)
                    }
                } else if (v?.tag == "container_vod") {
                    binding?.tvVod?.setTextColor(
                        ResourcesCompat.getColor(resources, R.color.white, null)
                    )
                    binding?.tvCountVod?.setTextColor(
                        ResourcesCompat.getColor(resources, R.color.white, null)
                    )
                    if (isVODContainerSelected) {
                        binding?.ivVod?.setImageResource(R.drawable.icon_checkbox_checked_white)
                    } else {
                        binding?.ivVod?.setImageResource(R.drawable.icon_checkbox_unchecked_white)
                    }
                } else if (v?.tag == "container_series") {
                    binding?.tvSeries?.setTextColor(
                        ResourcesCompat.getColor(resources, R.color.white, null)
                    )
                    binding?.tvCountSeries?.setTextColor(
                        ResourcesCompat.getColor(resources, R.color.white, null)
                    )
                    if (isSeriesContainerSelected) {
                        binding?.ivSeries?.setImageResource(R.drawable.icon_checkbox_checked_white)
                    } else {
                        binding?.ivSeries?.setImageResource(R.drawable.icon_checkbox_unchecked_white)
                    }
                }
            } else {
                //reset to default
                val colorOnFocusChange = Common.getColorAccordingToTheme(
                    contextt, AppConst.TEXT_VIEW_COLOR_DEFAULT
                )
                // The theme colour is fetched once per focus loss, before the tag is matched. An
                // unknown tag fetches it and changes nothing.
                if (v?.tag == "btn_clear_all") {
                    binding?.tvClearAll?.setTextColor(colorOnFocusChange)
                } else if (v?.tag == "container_live_channels_history") {
                    binding?.tvLiveChannels?.setTextColor(colorOnFocusChange)
                    binding?.tvCountLiveChannels?.setTextColor(colorOnFocusChange)
                    try {
                        if (isNightMode) {
                            if (isLiveContainerSelected) {
                                binding?.ivLiveChannels?.setImageResource(R.drawable.icon_checkbox_checked_white)
                            } else {
                                binding?.ivLiveChannels?.setImageResource(R.drawable.icon_checkbox_unchecked_white)
                            }
                        } else {
                            if (isLiveContainerSelected) {
                                binding?.ivLiveChannels?.setImageResource(R.drawable.icon_checkbox_checked_black)
                            } else {
                                binding?.ivLiveChannels?.setImageResource(R.drawable.icon_checkbox_unchecked_black)
                            }
                        }
                    } catch (e: java.lang.Exception) {
                    }
                } else if (v?.tag == "container_vod") {
                    binding?.tvVod?.setTextColor(colorOnFocusChange)
                    binding?.tvCountVod?.setTextColor(colorOnFocusChange)
                    try {
                        if (isNightMode) {
                            if (isVODContainerSelected) {
                                binding?.ivVod?.setImageResource(R.drawable.icon_checkbox_checked_white)
                            } else {
                                binding?.ivVod?.setImageResource(R.drawable.icon_checkbox_unchecked_white)
                            }
                        } else {
                            if (isVODContainerSelected) {
                                binding?.ivVod?.setImageResource(R.drawable.icon_checkbox_checked_black)
                            } else {
                                binding?.ivVod?.setImageResource(R.drawable.icon_checkbox_unchecked_black)
                            }
                        }
                    } catch (e: java.lang.Exception) {
                    }
                } else if (v?.tag == "container_series") {
                    binding?.tvSeries?.setTextColor(colorOnFocusChange)
                    binding?.tvCountSeries?.setTextColor(colorOnFocusChange)
                    try {
                        if (isNightMode) {
                            if (isSeriesContainerSelected) {
                                binding?.ivSeries?.setImageResource(R.drawable.icon_checkbox_checked_white)
                            } else {
                                binding?.ivSeries?.setImageResource(R.drawable.icon_checkbox_unchecked_white)
                            }
                        } else {
                            if (isSeriesContainerSelected) {
                                binding?.ivSeries?.setImageResource(R.drawable.icon_checkbox_checked_black)
                            } else {
                                binding?.ivSeries?.setImageResource(R.drawable.icon_checkbox_unchecked_black)
                            }
                        }
                    } catch (e: java.lang.Exception) {
                    }
                }
            }
        }
    }
}
