/*
 * Hosts the TV guide screen and forwards most of its work to an EpgFragment found by the tag
 * "epg_fragment". On create, loadCategoriesFromDB reads the live categories on the IO dispatcher.
 * It puts an "All" entry and a "Favourites" entry in front of them, picks a starting category, and
 * then attaches the fragment back on the main thread. The fragment exists only after that load
 * succeeds for a non-M3U app, so the forwarding methods run against whatever is attached at call
 * time. Some fall back to 0, false or nothing when the lookup fails. Key events are routed by
 * fullScreen(): in full screen they go to the fragment, otherwise this class handles back,
 * throttles up/down and steers focus.
 */
package com.dalredor.megatvsapphiretvboxapp.activity

import android.annotation.SuppressLint
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.window.OnBackInvokedDispatcher
import androidx.lifecycle.lifecycleScope
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.databinding.ActivityTvguideBinding
import com.dalredor.megatvsapphiretvboxapp.fragment.EpgFragment
import com.dalredor.megatvsapphiretvboxapp.model.LiveStreamCategoryIdDBModel
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class TVGuideActivity : BaseActivity() {
    /**
     * Minimum gap in milliseconds between accepted D-pad up/down presses; it is compared against
     * DPADLastPressTime.
     */
    private val DpadPauseTime = 250
    /**
     * Set only when the storage mode is Firebase and getInstance() does not throw; otherwise it
     * stays null.
     */
    var ref: DatabaseReference? = null
    private var loginSharedPreferences: SharedPreferences? = null
    private var liveStreamSelectedCategoryID: String? = null
    private var liveStreamSelectedCategoryName: String? = null
    private var liveListDetail: ArrayList<LiveStreamCategoryIdDBModel>? = null
    /**
     * After a successful load this points to the same list object as liveListDetail, with "All" at
     * index 0 and "Favourites" at index 1.
     */
    var liveListDetailAvailable: ArrayList<LiveStreamCategoryIdDBModel>? = null
    var isChannelPlaying = false
    private var binding: ActivityTvguideBinding? = null

    /**
     * Shared by both up and down, so a down press 200 ms after an up press counts as a repeat and
     * is consumed.
     */
    private var DPADLastPressTime: Long = 0
    var shouldBlockLeftRightDPADEvent: Boolean = false


    companion object {
        const val SELECTED_CATEGORY_ID: String = "SELECTED_CATEGORY_ID"
        const val SELECTED_CATEGORY_NAME: String = "SELECTED_CATEGORY_NAME"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityTvguideBinding.inflate(layoutInflater)
        setContentView(binding?.root)
        loginSharedPreferences =
            getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, 0)
        // Reset on every create; handleCategoryClick also resets it.
        isChannelPlaying = false


        //if user has selected the firebase mode
        if (Common.getAppStoragePreferenceMode(this) == AppConst.APP_STORAGE_PREF_MODE_FIREBASE) {
            //getting the firebase database reference
            try {
                // FirebaseDatabase.getInstance() throws if no default FirebaseApp is initialized;
                // the exception is swallowed and ref stays null.
                ref = FirebaseDatabase.getInstance().reference
            } catch (ignored: Exception) {

            }
        }

        // Global flag in AppConst, cleared before the fragment is created by the category load
        // below.
        AppConst.shouldAnimateFragmentOnResume = false

        //now fill the categories data
        loadCategoriesFromDB()

        //back press callbacks
        handleBackPress()
    }


    /**
     * Called from the back callback while the player is full screen; does nothing if no
     * EpgFragment is attached under the tag.
     */
    fun onBackPressInActivity() {
        try {
            (supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment).onBackPress()
        } catch (_: Exception) {

        }
    }


    /**
     * back press callback
     */
    private fun handleBackPress() {
        // Below API 33 no callback is registered, and back arrives through KEYCODE_BACK in
        // onKeyDown instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            onBackInvokedDispatcher.registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT) {
                // A full-screen player gets the back event first; otherwise the
                // sidebar/focus/finish order in backPressed applies.
                if (fullScreen()) {
                    onBackPressInActivity()
                } else {
                    backPressed()
                }
            }
        }
    }


    /**
     * Priority order: close an open options sidebar, else reset focus to the top if the fragment
     * asks for it, else finish; any exception leaves the press unhandled.
     */
    private fun backPressed() {
        try {
            // Until the fragment is attached, back finishes the activity. This happens while
            // categories load, after a failed load, or for M3U.
            if (supportFragmentManager.findFragmentByTag("epg_fragment") != null) {
                if ((supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment).checkSidebarIsOpen()) {
                    (supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment).hideOptionsSidebar(
                        true
                    )
                } else if ((supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment).shouldResetFocusToTop()) {
                    resetFocusToTop()
                } else {
                    finish()
                }
            } else {
                finish()
            }
        } catch (ignored: Exception) {

        }
    }

    /**
     * get live categories data and load the EPG fragment
     */
    private fun loadCategoriesFromDB() {
        // The database work runs on IO, and the fragment transaction afterwards runs back on Main,
        // where fragment transactions must happen.
        lifecycleScope.launch(Dispatchers.Main) {

            withContext(Dispatchers.IO) {
                try {
                    // On the first call this list is still null; on later calls it is the same
                    // object as liveListDetail, so both are emptied.
                    liveListDetailAvailable?.clear()

                    //getting category list from database
                    liveListDetail = Common.repo?.getAllLiveCategories()
                    //getting all channels count
                    val allChannelsCount =
                        Common.repo?.getStreamsCount("live")
                    val allModel = LiveStreamCategoryIdDBModel()
                    val favouriteModel = LiveStreamCategoryIdDBModel()

                    allModel.liveStreamCategoryID = "0"
                    allModel.liveStreamCategoryName = resources.getString(R.string.all)
                    // If repo is null the !! throws, the catch swallows it,
                    // liveListDetailAvailable keeps its previous value, and on the first load no
                    // fragment is attached.
                    allModel.liveStreamCounter = allChannelsCount!!

                    favouriteModel.liveStreamCategoryID = "-1"
                    favouriteModel.liveStreamCategoryName =
                        resources.getString(R.string.favourites)

                    // Uses the size of the in-memory favourites list at load time; it is not
                    // refreshed here later.
                    favouriteModel.liveStreamCounter = AppConst.liveFavouritesList.size

                    //inserting "all" item at 0th and favourites item at 1st position
                    liveListDetail?.add(0, allModel)
                    // If getAllLiveCategories returned null, both adds are skipped and
                    // liveListDetailAvailable becomes null, so no fragment loads.
                    liveListDetail?.add(1, favouriteModel)
                    // Aliases rather than copies, which is why the clear at the top affects both
                    // fields.
                    liveListDetailAvailable = liveListDetail
                } catch (_: Exception) {

                }
            }

            // For M3U apps the fragment is never attached from here.
            if (Common.getCurrentAPPType(this@TVGuideActivity) != AppConst.TYPE_M3U) {
                if (!liveListDetailAvailable.isNullOrEmpty()) {
                    // More than two entries means at least one real category sits after All and
                    // Favourites. For example, [All, Favourites, News] starts on News, while [All,
                    // Favourites] starts on All with id "0".
                    if ((liveListDetailAvailable?.size ?: 0) > 2) {
                        liveStreamSelectedCategoryID = liveListDetailAvailable?.get(2)?.liveStreamCategoryID
                        liveStreamSelectedCategoryName = liveListDetailAvailable?.get(2)?.liveStreamCategoryName
                    } else {
                        liveStreamSelectedCategoryID = liveListDetailAvailable?.get(0)?.liveStreamCategoryID
                        liveStreamSelectedCategoryName = liveListDetailAvailable?.get(0)?.liveStreamCategoryName
                    }
                    loadEPGFragment()
                }
            }
        }
    }


    /**
     * The selection is stored even when no fragment is attached; the forward to the fragment is
     * then skipped silently.
     */
    fun handleCategoryClick(liveStreamCategoryID: String?, liveStreamCategoryName: String?) {
        liveStreamSelectedCategoryID = liveStreamCategoryID
        liveStreamSelectedCategoryName = liveStreamCategoryName
        isChannelPlaying = false

        try {
            (supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment).userChangedCategory(
                liveStreamCategoryID,
                liveStreamCategoryName
            )
        } catch (ignored: Exception) {

        }
    }


    /**
     * Every lookup in this class depends on this tag. commit() only schedules the transaction, so
     * a lookup made right after it can still return null.
     */
    private fun loadEPGFragment() {
        supportFragmentManager.beginTransaction().replace(
            R.id.fragment_container,
            EpgFragment.newInstance(
                liveStreamSelectedCategoryID,
                liveStreamSelectedCategoryName
            ),
            "epg_fragment"
        ).commit()
    }


    fun getProgramGuideSelectedDate(): String {
        return (supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment).getProgramGuideSelectedDate()
    }

    fun getProgramGuideSelectedTimeOfDay(): String {
        return (supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment).getProgramGuideSelectedTimeOfDay()
    }

    /**
     * Returns 0 when the fragment is absent or the call fails.
     */
    fun getCurrentlySelectedEPGDaysFilterIndex(): Int {
        return try {
            (supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment).getCurrentlySelectedEPGDaysFilterIndex()

        } catch (_: Exception) {
            0
        }
    }

    /**
     * Returns 0 when the fragment is absent or the call fails.
     */
    fun getCurrentlySelectedEPGTimeOfDayFilterIndex(): Int {
        return try {
            (supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment).getCurrentlySelectedEPGTimeOfDayFilterIndex()

        } catch (_: Exception) {
            0
        }
    }

    fun setCurrentlySelectedEPGDaysFilterIndex(position: Int) {
        try {
            (supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment).setCurrentlySelectedEPGDaysFilterIndex(
                position
            )

        } catch (_: Exception) {

        }
    }

    fun setCurrentlySelectedEPGTimeOfDayFilterIndex(position: Int) {
        try {
            (supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment).setCurrentlySelectedEPGTimeOfDayFilterIndex(
                position
            )

        } catch (_: Exception) {

        }
    }

    fun showProgramGuideDateDialog() {
        (supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment).showEPGDaysDialog()
    }

    fun showProgramGuideTimeOfDayDialog() {
        (supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment).showEPGTimeOfDayDialog()
    }

    fun showShadowBehindDialog() {
        (supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment).showShadowBehindDialog()
    }

    fun hideShadowBehindDialog() {
        (supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment).hideShadowBehindDialog()
    }

    /**
     * Returns false when the fragment lookup or call fails.
     */
    fun checkLoaderisVisible() : Boolean{
        try {
            return (supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment).checkLoaderisVisible()
        }catch (_:Exception){
            return false
        }
    }

    /**
     * Drives back and key routing; any failure, including a missing fragment, counts as not full
     * screen.
     */
    fun fullScreen() : Boolean{
        try {
            return (supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment).isPlayerInFullScreen()
        }catch (_:Exception){
            return false
        }
    }

    private fun resetFocusToTop(){
        (supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment).resetFocusToTop()
    }

    /**
     * Closes the options sidebar, passing false where back and left/right pass true, and then
     * scrolls the guide to the programme chosen by the fragment.
     */
    fun autoScrollToCurrentProgram(){
        (supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment).hideOptionsSidebar(false)
        (supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment).autoScrollToBestProgramme()
    }



    @SuppressLint("GestureBackNavigation")
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // In full screen the fragment decides the result; if that lookup throws, the event falls
        // through to super.onKeyDown at the end.
        if(fullScreen()){
            try {
                return (supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment).onKeyDown(keyCode,event)
            }catch (_:Exception){}
        }else {
            when (keyCode) {
                KeyEvent.KEYCODE_BACK -> {
                    // This branch does not return, so the event also reaches super.onKeyDown at
                    // the end.
                    backPressed()
                }

                KeyEvent.KEYCODE_DPAD_UP -> {

                    //ignoring repeated up key presses within the pause time
                    if (System.currentTimeMillis() - DPADLastPressTime < DpadPauseTime) {
                        return true
                    }
                    DPADLastPressTime = System.currentTimeMillis()
                    // Returning false lets the system carry out the normal focus move.
                    return false
                }


                KeyEvent.KEYCODE_DPAD_DOWN -> {

                    //ignoring repeated down key presses within the pause time
                    if (System.currentTimeMillis() - DPADLastPressTime < DpadPauseTime) {
                        return true
                    }
                    DPADLastPressTime = System.currentTimeMillis()

                    try {
                        // From the day or time-of-day filter, down jumps focus straight to the
                        // programme grid and the key is consumed even when the grid is null.
                        if (currentFocus?.id == R.id.programguide_day_filter || currentFocus?.id == R.id.programguide_time_of_day_filter) {
                            if ((supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment).getProgramGuideGrid() != null) {
                                (supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment).getProgramGuideGrid()
                                    .requestFocus()
                            }
                            return true
                        }
                    } catch (ignored: Exception) {
                    }
                    return false
                }

                KeyEvent.KEYCODE_DPAD_LEFT -> {
                    try {
                        // On these three header controls left is always consumed. In a
                        // left-to-right locale it also closes an open sidebar; in RTL it only
                        // blocks the move.
                        if (currentFocus?.id == R.id.cl_jump_to_live || currentFocus?.id == R.id.cl_day_filter || currentFocus?.id == R.id.cl_time_of_day) {
                            //if is not RTL language
                            if (!Common.isSelectedLocaleRTL(this)) {
                                if ((supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment).checkSidebarIsOpen()) {
                                    (supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment).hideOptionsSidebar(
                                        true
                                    )
                                }
                            }
                            return true
                        }
                    } catch (_: Exception) {
                    }
                    return false
                }


                KeyEvent.KEYCODE_DPAD_RIGHT -> {
                    try {
                        // Mirror of the left case: right closes the sidebar only in an RTL locale,
                        // and is consumed either way on these controls.
                        if (currentFocus?.id == R.id.cl_jump_to_live || currentFocus?.id == R.id.cl_day_filter || currentFocus?.id == R.id.cl_time_of_day) {
                            //if is RTL language
                            if (Common.isSelectedLocaleRTL(this)) {
                                if ((supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment).checkSidebarIsOpen()) {
                                    (supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment).hideOptionsSidebar(
                                        true
                                    )
                                }
                            }
                            return true
                        }
                    } catch (_: Exception) {
                    }
                    return false
                }
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Outside full screen every key-up is consumed without calling super. In full screen the
     * fragment's result is used, or true if the lookup throws.
     */
    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        if(fullScreen()){
            return try {
                (supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment).onKeyUp(keyCode,event)
            }catch (_:Exception){true}
        }else{
            return true
        }
    }

    /**
     * Assigns the public property of the same name, which callers could also set directly.
     */
    fun shouldBlockLeftRightDPADEvent(shouldBlockLeftRightEventt: Boolean) {
        this.shouldBlockLeftRightDPADEvent = shouldBlockLeftRightEventt
    }

}
