/*
 * Runs a staged playlist import and moves to the dashboard when it ends. The view model emits
 * UiEvents and the observer answers each finished stage by requesting the next one: live
 * categories and streams, then movie (vod) categories and streams, then optional movie info, then
 * series categories and streams, then optional series info. Each stage also moves the helper's
 * progress bar through its own band of a 0–1000 scale. The helper owns the view binding and
 * reports its own events through ImportDataListener, which initHelp turns into view-model calls.
 * shouldProceedToDashboardNow links headToDashboardActivity and onResume so that a finish reached
 * while the app is in the background is carried out on return.
 */
package com.dalredor.megatvsapphiretvboxapp.activity

import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.content.Context
import android.window.OnBackInvokedDispatcher
import androidx.activity.OnBackPressedCallback
import androidx.activity.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.databinding.ActivityImportDataBinding
import com.dalredor.megatvsapphiretvboxapp.helper.ImportDataActivityHelper
import com.dalredor.megatvsapphiretvboxapp.interfaces.ImportDataListener
import com.dalredor.megatvsapphiretvboxapp.sealedclasses.ImportDataActivityEvents
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import com.dalredor.megatvsapphiretvboxapp.utils.SmartersLog
import com.dalredor.megatvsapphiretvboxapp.viewmodel.ImportDataViewModel
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.launch

@AndroidEntryPoint
class ImportDataActivity : Hilt_ImportDataActivity() {

    /**
     * Set to this activity in onCreate and handed to the Common utilities; reading it before
     * onCreate throws UninitializedPropertyAccessException.
     */
    lateinit var context: Context
    /**
     * Neither preference field is assigned in this class, yet initHelp passes both to the helper,
     * so they must already hold values by then or Kotlin throws on the read.
     */
    lateinit var loginSharedPrefs: SharedPreferences
    lateinit var settingsSharedPrefs: SharedPreferences
    /**
     * Created in onCreate before initHelp, because the helper receives this reference when it is
     * built.
     */
    private var binding: ActivityImportDataBinding? = null
    /**
     * Every use is a safe call, so any event that arrives while this is null is silently skipped.
     */
    var helper: ImportDataActivityHelper? = null
    /**
     * Set only by headToDashboardActivity and read in onResume, so a navigation blocked by the
     * background check is retried on the next resume.
     */
    private var shouldProceedToDashboardNow : Boolean = false

    /**
     * Scoped to this activity, so the same instance survives configuration changes.
     */
    val viewModel: ImportDataViewModel by viewModels()

    /**
     * Order matters: the binding must exist before initHelp builds the helper, and the helper must
     * exist before observers start forwarding events to it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityImportDataBinding.inflate(layoutInflater)
        setContentView(binding?.root)

        context = this@ImportDataActivity
        shouldProceedToDashboardNow = false

        initHelp()
        handleBackPress()
        addObservers()
    }

    private fun addObservers() {
        lifecycleScope.launch {
            // Collection runs only while the activity is at least STARTED and restarts when it
            // starts again.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.importAction.collect { event ->
                    when (event) {
                        is ImportDataViewModel.UiEvent.onAddedImportStatusList -> {
                            helper?.afterAddedImportDataStatusList()
                        }
                        is ImportDataViewModel.UiEvent.CheckPlaylistImportStatus -> {
                            //No Action
                        }
                        is ImportDataViewModel.UiEvent.SetCurrentAppType -> {
                            //No Action
                        }
                        is ImportDataViewModel.UiEvent.SetUserID -> {
                            //No Action
                        }
                        is ImportDataViewModel.UiEvent.ProceedToLogin -> {
                            //No Action
                        }
                        is ImportDataViewModel.UiEvent.OnAPIResponseError -> {
                            //No Action
                        }
                        is ImportDataViewModel.UiEvent.CategoriesResponse -> {
                            // Each category response sets that type's progress band and asks for
                            // streams of the same type, e.g. "vod" moves the bar through 330–450
                            // and then requests vod streams. Other type strings do nothing.
                            when (event.responseType) {
                                "live" -> {
                                    // Bands follow one another across the 0–1000 scale: live
                                    // categories 0–160, live streams 160–330, movie categories
                                    // 330–450, and so on up to 1000.
                                    helper?.updateProgressBar(0, 160)
                                    viewModel.getStreams(
                                        event.username,
                                        event.password,
                                        event.responseType,
                                        event.loginType,
                                        event.oneStreamToken,
                                        event.userID
                                    )
                                }
                                "vod" -> {
                                    helper?.updateProgressBar(330, 450)
                                    viewModel.getStreams(
                                        event.username,
                                        event.password,
                                        event.responseType,
                                        event.loginType,
                                        event.oneStreamToken,
                                        event.userID
                                    )
                                }
                                "series" -> {
                                    helper?.updateProgressBar(660, 780)
                                    viewModel.getStreams(
                                        event.username,
                                        event.password,
                                        event.responseType,
                                        event.loginType,
                                        event.oneStreamToken,
                                        event.userID
                                    )
                                }
                            }
                        }
                        is ImportDataViewModel.UiEvent.ProceedToDashboard -> {
                            //No Action
                        }
                        is ImportDataViewModel.UiEvent.StreamsResponse -> {
                            // Each stream response marks its type as completed and chooses the
                            // next request. Live streams lead to vod categories. Vod streams lead
                            // to movie info or series categories. Series streams lead to series
                            // info or the end of the import.
                            when (event.responseType) {
                                "live" -> {
                                    helper?.setCurrentlyCompletedContentStatus("live")
                                    helper?.updateProgressBar(160, 330)
                                    // start movies categories request
                                    viewModel.getCategories(
                                        event.username,
                                        event.password,
                                        "vod",
                                        event.loginType,
                                        event.oneStreamToken,
                                        event.userID
                                    )
                                }
                                "vod" -> {
                                    helper?.setCurrentlyCompletedContentStatus("vod")
                                    // Movie info is requested only when streams were saved to the
                                    // database; otherwise the info stage is skipped.
                                    if (event.isStreamSavedToDB) {
                                        helper?.updateProgressBar(450, 600)
                                        // start movies info request
                                        viewModel.startMoviesInfoRequest(
                                            event.username,
                                            event.password,
                                            "vod",
                                            event.loginType,
                                            event.oneStreamToken,
                                            event.userID
                                        )
                                    } else {
                                        // Skipping movie info jumps from 450 straight to 660,
                                        // covering the 450–600 info band and the 600–660 band in
                                        // one step.
                                        helper?.updateProgressBar(450, 660)
                                        // start series categories request
                                        viewModel.getCategories(
                                            event.username,
                                            event.password,
                                            "series",
                                            event.loginType,
                                            event.oneStreamToken,
                                            event.userID
                                        )
                                    }
                                }
                                "series" -> {
                                    helper?.setCurrentlyCompletedContentStatus("series")
                                    // The same choice as for vod: series info only when series
                                    // streams were saved.
                                    if (event.isStreamSavedToDB) {
                                        helper?.updateProgressBar(780, 940)
                                        // start series info request
                                        viewModel.startSeriesInfoRequest(
                                            event.username,
                                            event.password,
                                            "series",
                                            event.loginType,
                                            event.oneStreamToken,
                                            event.userID

                                        )
                                    } else {
                                        // Without a series info stage, the bar goes straight from
                                        // 780 to the final 1000.
                                        helper?.updateProgressBar(780, 1000)
                                        // Only when live, movies and series all came back empty is
                                        // the dialog shown; if any one type has content, the
                                        // dashboard opens.
                                        if (event.emptyLive && event.emptyMovies && event.emptySeries) {
                                            // nothing was imported
                                            helper?.showContentNotDownloadedDialog()
                                        } else {
                                            headToDashboardActivity()
                                        }

                                    }
                                }
                            }
                        }
                        is ImportDataViewModel.UiEvent.OnRecentlyAddedMoviesListEmptyFound -> {
                            // no movies info to fetch, continue with series categories
                            helper?.updateProgressBar(600, 660)

                            // Series categories are requested here, as in the normal path after
                            // movie info completes, so the import continues even with no movie
                            // info.
                            viewModel.getCategories(
                                event.username,
                                event.password,
                                "series",
                                event.loginType,
                                event.oneStreamToken,
                                event.userID

                            )
                        }
                        is ImportDataViewModel.UiEvent.UpdateCurrentlyCompletedStreamTypeProgress -> {
                            // Per-request progress for the info stages. streamType here is
                            // "movies" or "series", not the "vod" used elsewhere. The total list
                            // size used depends on the login type, and any other login type only
                            // records the status.
                            helper?.setCurrentlyCompletedContentStatus(event.streamType)
                            if (event.loginType == AppConst.TYPE_API) {
                                if (event.streamType == "movies") {
                                    helper?.updateProgressBarForMoviesInfo(
                                        event.requestCount,
                                        event.lastAddedMoviesListXtreamCodesSize
                                    )
                                } else if (event.streamType == "series") {
                                    helper?.updateProgressBarForSeriesInfo(
                                        event.requestCount,
                                        event.lastAddedSeriesListXtreamCodesSize
                                    )
                                }
                            } else if (event.loginType == AppConst.TYPE_ONESTREAM_API) {
                                if (event.streamType == "movies") {
                                    helper?.updateProgressBarForMoviesInfoOneStream(
                                        event.requestCount,
                                        event.lastAddedMoviesListOneStreamAPISize
                                    )
                                } else if (event.streamType == "series") {
                                    helper?.updateProgressBarForSeriesInfoOneStream(
                                        event.requestCount,
                                        event.lastAddedSeriesListOneStreamAPISize
                                    )
                                }
                            }
                        }
                        is ImportDataViewModel.UiEvent.AllMoviesInfoFetchedSuccessfully -> {
                            // all movies info fetched, request series categories
                            viewModel.getCategories(
                                event.username,
                                event.password,
                                "series",
                                event.loginType,
                                event.oneStreamToken,
                                event.userID
                            )
                        }
                        is ImportDataViewModel.UiEvent.OnRecentlyAddedSeriesListEmptyFound -> {
                            // no series info to fetch, proceed to dashboard
                            helper?.updateProgressBar(940, 1000)
                            // Ends the import the same way as a completed series info stage,
                            // including the 800 ms delay.
                            allSeriesInfoFetchedSuccessfully()
                        }
                        is ImportDataViewModel.UiEvent.AllSeriesInfoFetchedSuccessfully -> {
                            // proceed to dashboard
                            allSeriesInfoFetchedSuccessfully()
                        }

                        // Matched without "is", so OnDeletedCurrentPlaylistDataSuccess is a
                        // singleton object rather than a class with data.
                        ImportDataViewModel.UiEvent.OnDeletedCurrentPlaylistDataSuccess -> {
                            helper?.onClearedPlaylistData()
                        }
                    }
                }
            }
        }
    }

    /**
     * Posted to the main looper so navigation runs on the UI thread 800 ms later, leaving the bar
     * at its final value for that long before the screen changes.
     */
    private fun allSeriesInfoFetchedSuccessfully() {
        Handler(Looper.getMainLooper()).postDelayed({
            headToDashboardActivity()
        }, 800)
    }

    /**
     * Shows a wait message instead of leaving the screen on back press
     */
    private fun handleBackPress() {
        // API 33 and above use the platform back-invoked dispatcher; older versions use the
        // AndroidX dispatcher with a callback created as enabled. Both paths only show the toast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            onBackInvokedDispatcher.registerOnBackInvokedCallback(
                OnBackInvokedDispatcher.PRIORITY_DEFAULT
            ) {
                showBackPressMessage()
            }
        } else {
            onBackPressedDispatcher.addCallback(
                this,
                object : OnBackPressedCallback(true) {
                    override fun handleOnBackPressed() {
                        showBackPressMessage()
                    }
                })
        }
    }

    /**
     * Clears the saved import-in-progress status for the current user, then leaves for the
     * dashboard. The flag is set first so that a call made while the app is in the background is
     * repeated by onResume.
     */
    fun headToDashboardActivity() {
        shouldProceedToDashboardNow = true
        Common.setAppImportPlaylistContentStatusAfterAppKilledInBGOnHomePress(context, false,
            Common.getUserID(context))
        SmartersLog.e("import_data", "setAppImportPlaylistContentStatusAfterAppKilledInBG" +
            "OnHomePress : false")
        // When the app is in the background nothing is started here; the flag set above defers the
        // move until onResume.
        if (!isAppInBackground()) {
            Common.startDashboardAsFreshInstance(context, false)
            // Passing 0 for both animations makes the switch to the dashboard instant.
            overridePendingTransition(0, 0)
            finish()
        }
    }

    /**
     * Checks the whole process's lifecycle, not this activity's, so it is true only when no
     * activity of the app is at least STARTED.
     */
    fun isAppInBackground(): Boolean {
        return !ProcessLifecycleOwner.get().lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)
    }

    /**
     * Builds the helper with a listener that forwards its events to the view model. Events marked
     * "No Action" are accepted but ignored here.
     */
    private fun initHelp() {
        helper = ImportDataActivityHelper(
            this,
            binding,
            loginSharedPrefs,
            settingsSharedPrefs,
            object : ImportDataListener {
                override fun onEvent(event: ImportDataActivityEvents) {
                    when (event) {
                        is ImportDataActivityEvents.onNothing -> {
                            //No Action
                        }
                        is ImportDataActivityEvents.getImportTableCount -> {
                            // Counts import-table rows for the given login type.
                            viewModel.getImportTableCount(event.loginType)
                        }
                        is ImportDataActivityEvents.deleteCurrentPlaylistData -> {
                            // Empties the current playlist's stored data. Completion comes back as
                            // OnDeletedCurrentPlaylistDataSuccess, which calls
                            // helper.onClearedPlaylistData.
                            viewModel.makeCurrentPlaylistEmpty(
                                event.userID,
                                event.loginType,
                                event.updatedFrom
                            )
                        }
                        is ImportDataActivityEvents.addImportList -> {
                            //No  Action
                        }
                        is ImportDataActivityEvents.checkAndUpdateEPGSource -> {
                            // Adds an EPG source for the playlist unless the view model finds one
                            // already present.
                            viewModel.addEPGSourceIfNotExists(
                                event.currentAPPType,
                                event.urlEPG,
                                event.formattedURL,
                                event.password,
                                event.oneStreamToken,
                                event.userid,
                                event.username,
                                event.playlistName

                            )
                        }
                        is ImportDataActivityEvents.requestCategories -> {
                            // Starts a category request. Its CategoriesResponse drives the rest of
                            // the chain in addObservers.
                            viewModel.getCategories(
                                event.username,
                                event.password,
                                event.requestType,
                                event.loginType,
                                event.oneStreamToken,
                                event.userID
                            )
                        }
                        is ImportDataActivityEvents.requestStreams -> {
                            //No Action
                        }
                        is ImportDataActivityEvents.startMoviesInfoRequest -> {
                            //No Action
                        }
                    }
                }

            })

        // Called only after construction, so the listener is already attached if initialise emits
        // events.
        helper?.initialise()
    }

    /**
     * Public pass-through so other code holding this activity can dim the screen behind a dialog
     * through the helper.
     */
    fun showShadowBehindDialog() {
        helper?.showShadowBehindDialog()
    }

    fun hideShadowBehindDialog() {
        helper?.hideShadowBehindDialog()
    }

    /**
     * Unregistering throws if the receiver was never registered, and that exception is
     * deliberately ignored.
     */
    override fun onResume() {
        super.onResume()
        try {
            LocalBroadcastManager.getInstance(this)
                .unregisterReceiver(localBroadcastReceiverAllPublishedData)

        } catch (e: Exception) {
            // receiver may not be registered
        }

        // Repeats a dashboard move that was blocked while the app was in the background.
        if(shouldProceedToDashboardNow){
            headToDashboardActivity()
        }
    }

    /**
     * Back presses never close this screen; they only show the "please wait" toast.
     */
    private fun showBackPressMessage() {
        val toastText = getString(R.string.please_wait)
        Common.showToast(context, toastText)
    }

}
