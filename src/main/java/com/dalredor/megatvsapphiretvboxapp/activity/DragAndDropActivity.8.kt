package com.dalredor.megatvsapphiretvboxapp.activity

import com.dalredor.megatvsapphiretvboxapp.R

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import com.dalredor.megatvsapphiretvboxapp.databinding.ActivityDragAndDropBinding
import com.dalredor.megatvsapphiretvboxapp.model.LiveStreamCategoryIdDBModel
import com.dalredor.megatvsapphiretvboxapp.model.PasswordStatusDBModel
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import com.dalredor.megatvsapphiretvboxapp.utils.DpadDragHelper
import com.dalredor.megatvsapphiretvboxapp.utils.SmartersLog

class DragAndDropActivity : BaseActivity() {

    var liveCategoryList: ArrayList<LiveStreamCategoryIdDBModel> = ArrayList()
    var movieCategoryList: ArrayList<LiveStreamCategoryIdDBModel> = ArrayList()
    var seriesCategoryList: ArrayList<LiveStreamCategoryIdDBModel> = ArrayList()

    val hiddenCategoriesListTemp: ArrayList<PasswordStatusDBModel> = ArrayList()

    var colorAccordingToTheme: Int = 0

    private var DPADLastPressTime: Long = 0
    /**
     * Pause in milliseconds between accepted up and down presses.
     */
    private val DpadPauseTime = 0
    /**
     * 0 is live and 1 is movies; any other value is treated as series throughout.
     */
    private var currentlyFocusedTabIndex = 0
    var areAllCategoriesHiddenInLive = false
    var areAllCategoriesHiddenInMovies = false
    var areAllCategoriesHiddenInSeries = false
    var binding: ActivityDragAndDropBinding? = null

    var isLiveContentUpdatedByUser = false
    var isMoviesContentUpdatedByUser = false
    var isSeriesContentUpdatedByUser = false
    var redownloadAllRecentMoviesSeries = false
    var isDragging = false

    var dragHelperLive: DpadDragHelper<LiveStreamCategoryIdDBModel>? = null
    var dragHelperMovies: DpadDragHelper<LiveStreamCategoryIdDBModel>? = null
    var dragHelperSeries: DpadDragHelper<LiveStreamCategoryIdDBModel>? = null

    // Tab index: 0 = live, 1 = movies, anything else = series
    suspend fun traverseAndAddOrRemoveItemFromList() {
        // Any exception ends the loop and is swallowed, so categories handled before the failure
        // keep their add or remove while the rest are skipped.
        try {
            when (currentlyFocusedTabIndex) {
                0 -> {
                    for (i: LiveStreamCategoryIdDBModel in liveCategoryList) {
                        // Each record is built with status "1", an empty user detail and the
                        // current user's ID, and keyed only by the category ID.
                        val passwordStatusDBModel = PasswordStatusDBModel()
                        passwordStatusDBModel.passwordStatusCategoryId = i.liveStreamCategoryID
                        passwordStatusDBModel.passwordStatusUserDetail = ""
                        passwordStatusDBModel.passwordStatus = "1"
                        passwordStatusDBModel.userID = Common.getUserID(this)

                        // When every live category is already hidden, each one is passed with
                        // "remove"; otherwise each is passed with "add", so one press flips the
                        // whole tab.
                        if (areAllCategoriesHiddenInLive) {
                            addRemoveItemIntoList(passwordStatusDBModel, "remove")
                        } else {
                            addRemoveItemIntoList(passwordStatusDBModel, "add")
                        }
                    }
                }
                1 -> {
                    for (i: LiveStreamCategoryIdDBModel in movieCategoryList) {
                        val passwordStatusDBModel = PasswordStatusDBModel()
                        passwordStatusDBModel.passwordStatusCategoryId = i.liveStreamCategoryID
                        passwordStatusDBModel.passwordStatusUserDetail = ""
                        passwordStatusDBModel.passwordStatus = "1"
                        passwordStatusDBModel.userID = Common.getUserID(this)

                        if (areAllCategoriesHiddenInMovies) {
                            addRemoveItemIntoList(passwordStatusDBModel, "remove")
                        } else {
                            addRemoveItemIntoList(passwordStatusDBModel, "add")
                        }
                    }
                }
                else -> {
                    for (i: LiveStreamCategoryIdDBModel in seriesCategoryList) {
                        val passwordStatusDBModel = PasswordStatusDBModel()
                        passwordStatusDBModel.passwordStatusCategoryId = i.liveStreamCategoryID
                        passwordStatusDBModel.passwordStatusUserDetail = ""
                        passwordStatusDBModel.passwordStatus = "1"
                        passwordStatusDBModel.userID = Common.getUserID(this)

                        if (areAllCategoriesHiddenInSeries) {
                            addRemoveItemIntoList(passwordStatusDBModel, "remove")
                        } else {
                            addRemoveItemIntoList(passwordStatusDBModel, "add")
                        }
                    }
                }
            }
        } catch (e: Exception) {
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivityDragAndDropBinding.inflate(layoutInflater)
        this.binding = binding
        setContentView(binding?.root)
        SmartersLog.e("crash", "inside onCreate() ")
        colorAccordingToTheme = Common.getColorAccordingToTheme(this, R.attr.text_color)
        hideHint()
        setupLiveRecyclerviewForOneTime()
        setupMoviesRecyclerviewForOneTime()
        setupSeriesRecyclerviewForOneTime()
        setFocusChangeListeners()
        setupCLickListeners()
        loadCategoriesFromDB()
        handleBackPress()
    }

    /**
     * The "" mode is passed instead of "add" or "remove", and the tab is read now, so the update
     * flag set below belongs to whichever tab has focus at the moment of selection.
     */
    fun onItemSelectedListener(item: PasswordStatusDBModel) {
        addRemoveItemIntoList(item, "")
        setShowHideButtonText()

        when (currentlyFocusedTabIndex) {
            0 -> {
                isLiveContentUpdatedByUser = true
            }
            1 -> {
                isMoviesContentUpdatedByUser = true
            }
            else -> {
                isSeriesContentUpdatedByUser = true
            }
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_DPAD_LEFT -> {
                if (Common.isSelectedLocaleRTL(this)) {
                    // RTL layouts keep the default key handling
                    return false
                }
                if (currentFocus == null) {
                    return false
                }
                if (currentFocus?.tag == null) return false
                // The tabs and the proceed and show/hide buttons consume LEFT so focus stays in
                // place; returning false would let the system move it.
                if (currentFocus?.tag == "tabb_live") return true
                if (currentFocus?.tag == "tabb_movies") return true
                if (currentFocus?.tag == "tabb_series") return true
                if (currentFocus?.tag != null && currentFocus?.tag == "bt_proceed") return true
                if (currentFocus?.tag != null && currentFocus?.tag == "btn_show_hide_all") return true
                // Reset order sits to the right of show/hide all, so LEFT moves back to it.
                if (currentFocus?.tag == "btn_reset_order") {
                    binding?.btnShowHideAll?.requestFocus()
                    return true
                }
                return false
            }
            KeyEvent.KEYCODE_DPAD_RIGHT -> {
                if (Common.isSelectedLocaleRTL(this)) {
                    // RTL layouts keep the default key handling
                    return false
                }
                if (currentFocus == null) {
                    return false
                }
                if (currentFocus?.tag == null) return false
                // RIGHT from a tab or from the proceed or reset button always lands in the
                // category list.
                if (currentFocus?.tag == "tabb_live") {
                    setFocusOnRecyclerview()
                    return true
                }
                if (currentFocus?.tag == "tabb_movies") {
                    setFocusOnRecyclerview()
                    return true
                }
                if (currentFocus?.tag == "tabb_series") {
                    setFocusOnRecyclerview()
                    return true
                }
                if (currentFocus?.tag != null && currentFocus?.tag == "bt_proceed") {
                    setFocusOnRecyclerview()
                    return true
                }
                if (currentFocus?.tag != null && currentFocus?.tag == "btn_reset_order") {
                    setFocusOnRecyclerview()
                    return true
                }
                // RIGHT from show/hide all moves across to reset order instead of into the list.
                if (currentFocus?.tag == "btn_show_hide_all") {
                    binding?.btnResetOrder?.requestFocus()
                    return true
                }
                return false
            }
            KeyEvent.KEYCODE_DPAD_DOWN -> {
                // DpadPauseTime is 0, so this only returns true if the wall clock moves backwards;
                // raising it throttles repeated up and down presses.
                if (System.currentTimeMillis() - DPADLastPressTime < DpadPauseTime) {
                    return true
                }
                // The time is stored before the focus checks, even when the key then falls through
                // to default handling.
                DPADLastPressTime = System.currentTimeMillis()

                if (currentFocus == null) {
                    return false
                }
                // DOWN walks the tabs in order live, movies, series, then drops to show/hide all.
                if (currentFocus?.tag != null && currentFocus?.tag == "tabb_live") {
                    binding?.tabbMovies?.requestFocus()
                    return true
                }
                if (currentFocus?.tag != null && currentFocus?.tag == "tabb_movies") {
                    binding?.tabbSeries?.requestFocus()
                    return true
                }
                if (currentFocus?.tag != null && currentFocus?.tag == "tabb_series") {
                    binding?.btnShowHideAll?.requestFocus()
                    return true
                }
                // Both buttons in the show/hide and reset row lead down to btnSave.
                if ((currentFocus?.tag != null && currentFocus?.tag == "btn_show_hide_all") ||
                    (currentFocus?.tag != null && currentFocus?.tag == "btn_reset_order")) {
                    binding?.btnSave?.requestFocus()
                    return true
                }
                // Proceed is the bottom row, so DOWN is consumed there.
                if (currentFocus?.tag != null && currentFocus?.tag == "bt_proceed") {
                    return true
                }
                return false
            }
            KeyEvent.KEYCODE_DPAD_UP -> {
                if (System.currentTimeMillis() - DPADLastPressTime < DpadPauseTime) {
                    return true
                }
                DPADLastPressTime = System.currentTimeMillis()
                if (currentFocus == null) {
                    return false
                }

                // Live is the top tab, so UP is consumed there.
                if (currentFocus?.tag != null && currentFocus?.tag == "tabb_live") {
                    return true
                }
                if (currentFocus?.tag != null && currentFocus?.tag == "tabb_movies") {
                    binding?.tabbLive?.requestFocus()
                    return true
                }
                if (currentFocus?.tag != null && currentFocus?.tag == "tabb_series") {
                    binding?.tabbMovies?.requestFocus()
                    return true
                }
                // UP from show/hide all goes back to the series tab.
                if (currentFocus?.tag != null && currentFocus?.tag == "btn_show_hide_all") {
                    binding?.tabbSeries?.requestFocus()
                    return true
                }
                if (currentFocus?.tag != null && currentFocus?.tag == "bt_proceed") {
                    binding?.btnShowHideAll?.requestFocus()
                    return true
                }
                return false
            }
            else -> return super.onKeyDown(keyCode, event)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        // Any exception from dismissing the loader is ignored so onPause always completes.
        try {
            Common.dismissProgressLoader()
        } catch (_: Exception) {
        }
    }

    fun hideDialogShadow() {
        binding?.viewDialogShadow?.visibility = View.GONE
    }

    /**
     * Only "live" sets the activity's own update flag; "movies" and "series" set global AppConst
     * flags instead. A null or unknown adapterType, or a helper not yet created, starts no drag.
     */
    fun onItemPressedForDragging(position: Int, adapterType: String?) {
        when (adapterType) {
            "live" -> {
                isLiveContentUpdatedByUser = true
                dragHelperLive?.startDrag(position)
            }
            "movies" -> {
                AppConst.shouldNotifyMoviesIfDragged = true
                dragHelperMovies?.startDrag(position)
            }
            "series" -> {
                AppConst.shouldNotifySeriesIfDragged = true
                dragHelperSeries?.startDrag(position)
            }
        }
    }
}
