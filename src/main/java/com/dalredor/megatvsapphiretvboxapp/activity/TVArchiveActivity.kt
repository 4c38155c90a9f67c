package com.dalredor.megatvsapphiretvboxapp.activity

import androidx.core.content.res.ResourcesCompat
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.window.OnBackInvokedDispatcher
import androidx.activity.OnBackPressedCallback
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.adapter.TVArchiveViewPagerAdapter
import com.dalredor.megatvsapphiretvboxapp.callback.LiveStreamsEpgCallback
import com.dalredor.megatvsapphiretvboxapp.databinding.ActivityTvarchiveBinding
import com.dalredor.megatvsapphiretvboxapp.interfaces.LiveStreamsEpgInterface
import com.dalredor.megatvsapphiretvboxapp.pojo.EpgListingPojo
import com.dalredor.megatvsapphiretvboxapp.pojo.XMLTVProgrammePojo
import com.dalredor.megatvsapphiretvboxapp.presenter.TvArchivePresenter
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

// This class is responsible for managing the tv archive / replay features
// The arrangement of this activity consists of
//   - ViewPager2
// On each page of the ViewPager2, there is a Fragment
// At each Fragment, there is a RecyclerView with a list of programs from EPG
class TVArchiveActivity : BaseActivity(), LiveStreamsEpgInterface {

    private var binding: ActivityTvarchiveBinding? = null
    private var tvArchivePresenter: TvArchivePresenter? = null

    /**
     * Set by the tab focus listener and read by the LEFT/RIGHT handlers to detect the first and
     * last tab.
     */
    var currentlyFocusedTabIndex = 0
    var currentlyFocusedCatchupProgramItemIndex = 0
    /**
     * Minimum gap, in milliseconds, between accepted UP/DOWN presses.
     */
    private val DpadPauseTime = 150
    private var DPADLastPressTime: Long = 0
    private var blockLeftDpadEvent = false
    private var blockRightDpadEvent = false
    var currentlySelectedPage = 0
    var currentlySelectedTabIndex = 0

    private var loginSharedPreferences: SharedPreferences? = null
    private var username: String? = null
    private var password: String? = null

    // This variable holds the [stream_id] value
    // Its type is String
    private var openedStreamID: String? = null

    // This variable holds the [epg_channel_id] value
    // Its type is String
    private var openedEpgChannelID: String? = null

    // This variable holds the [num] value
    // Its type is String
    private var openedChannelNum: String? = null

    // This variable holds the [name] value
    // Its type is String
    private var openedChannelName: String? = null

    // This variable holds the [stream_icon] value
    // Its type is String
    private var openedStreamIcon: String? = null

    // This variable holds the [tv_archive_duration] value
    // Its type is String
    private var openedArchiveDuration: String? = null


    // This function is responsible for initializing the activity
    private fun initialize() {
        // Instanciating [TvArchivePresenter] object
        tvArchivePresenter = TvArchivePresenter(this, this)

        // -1 remains only if parsing throws. A missing stream id is parsed as an empty string.
        var streamID = -1

        try {
            streamID = Common.parseIntZero(openedStreamID ?: "")
        } catch (e: Exception) {
        }

        // This activity is passed as the callback interface, so the results arrive in
        // liveStreamsEpg or onFailed.
        tvArchivePresenter?.getTvArchive(username, password, streamID, openedEpgChannelID, openedStreamID, openedChannelNum,
            openedChannelName, openedStreamIcon, openedArchiveDuration)
    }

    // This function is responsible for displaying "No program data available"
    private fun noCatchupAvailable() {
        try {
            // Hiding [ViewPager2]
            binding?.viewpager?.visibility = View.GONE

            // Hiding [TabLayout]
            binding?.tabLayout?.visibility = View.GONE

            // Showing [TextView] "No program data available"
            binding?.tvNoRecordFound?.visibility = View.VISIBLE
        } catch (e: Exception) {
        }
    }

    // This function handles what to do when the system, back, button is clicked
    private fun onBackKeyPressed() {
        // Once focus is past the eighth program item, back first returns focus to the first item
        // of the current page. Only a second back press from near the top closes the screen.
        if (currentlyFocusedCatchupProgramItemIndex > 7) {
            try {
                if (binding != null && binding!!.viewpager != null) {
                    if (binding!!.viewpager!!.adapter != null) {
                        (binding!!.viewpager!!.adapter as TVArchiveViewPagerAdapter).getFragmentAtPosition(
                            currentlySelectedPage)
                            .resetFocusOnFirstItemRecyclerview()

                    }
                }
            } catch (e: Exception) {
            }
        } else {
            // Close the activity
            finish()
        }
    }

    // This function calculates the difference days between 2 [Date]
    fun getDateDiff(format: SimpleDateFormat, oldDate: String?, newDate: String?): Long {
        try {
            // TimeUnit.convert truncates toward zero. For example, a 36-hour gap gives 1 day and a
            // 23-hour gap gives 0. The result is negative when newDate is earlier than oldDate.
            return TimeUnit.DAYS.convert(format.parse(newDate).time - format.parse(oldDate).time,
                TimeUnit.MILLISECONDS)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // A parse failure, including a null or empty date string, returns 0. Callers cannot tell
        // this apart from "same day".
        return 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Inflating [activity_tvarchive.xml]
        binding = ActivityTvarchiveBinding.inflate(layoutInflater)

        // Setting the view with the binding
        setContentView(binding?.root)

        try {
            // In night mode the plain pop-up logo is used, otherwise the dark variant.
            if (Common.getNightMode(this)) {
                binding?.ivLogo?.setImageResource(R.drawable.logo_pop_up_dialog)
            } else {
                binding?.ivLogo?.setImageResource(R.drawable.logo_pop_up_dialog_dark)
            }
        } catch (e: Exception) {
        }

        // The custom background replaces the layout's own only when the app-wide flag is set.
        if (AppConst.useCustomAppBackgrounds) {
            binding?.clTvArchive?.setBackgroundResource(R.drawable.custom_bg)
        }

        loginSharedPreferences = getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE,
            Context.MODE_PRIVATE)

        // Both values default to empty strings when no login has been saved.
        username = loginSharedPreferences?.getString(AppConst.LOGIN_PREF_USERNAME, "")
        password = loginSharedPreferences?.getString(AppConst.LOGIN_PREF_PASSWORD, "")

        if (intent != null) {

            // This key is for the [stream_id] value
            if (intent.hasExtra("OPENED_STREAM_ID")) openedStreamID = intent.getStringExtra(
                "OPENED_STREAM_ID")

            // This key is for the [epg_channel_id] value
            if (intent.hasExtra("OPENED_EPG_CHANNEL_ID")) openedEpgChannelID = intent.getStringExtra(
                "OPENED_EPG_CHANNEL_ID")

            // This key is for the [num] value
            if (intent.hasExtra("OPENED_CHANNEL_NUM")) openedChannelNum = intent.getStringExtra(
                "OPENED_CHANNEL_NUM")

            // This key is for the [name] value
            if (intent.hasExtra("OPENED_CHANNEL_NAME")) openedChannelName = intent.getStringExtra(
                "OPENED_CHANNEL_NAME")

            // This key is for the [stream_icon] value
            if (intent.hasExtra("OPENED_STREAM_ICON")) openedStreamIcon = intent.getStringExtra(
                "OPENED_STREAM_ICON")

            // This key is for the [tv_archive_duration] value
            if (intent.hasExtra("OPENED_ARCHIVE_DURATION")) openedArchiveDuration =
                intent.getStringExtra("OPENED_ARCHIVE_DURATION")
        }

        // 1. Fetching of the epg listings
        // 2. Creating a tab item for each date has available archive programs
        // 3. Each [TabLayoutItem] has a [Fragment] which has [RecyclerView]
        // 4. Each [RecyclerView] has a list of [XMLTVProgrammePojo] items
        initialize()

        handleBackPress()
    }

    private fun handleBackPress() {
        // From API 33 the platform back dispatcher is used, and below it the AndroidX one. Both
        // routes call onBackKeyPressed, so back behaves the same on every version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            onBackInvokedDispatcher.registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT) {
                onBackKeyPressed()
            }
        } else {
            onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    onBackKeyPressed()
                }
            })
        }
    }

    // This function hides the loading view once the archive is handled
    override fun onFinish() {
        try {
            if (binding?.containerLoadingArchive != null) {
                if (binding?.containerLoadingArchive != null) {
                    if (binding?.containerLoadingArchive?.visibility == View.VISIBLE) {
                        binding?.containerLoadingArchive?.setVisibility(View.GONE)
                    }
                }
            }
        } catch (e: Exception) {
        }
    }

    override fun atStart() {

    }

    /**
     * Any failure from the presenter shows the no-program message; the error text is not
     * displayed.
     */
    override fun onFailed(errorMessage: String?) {
        noCatchupAvailable()
    }

    override fun liveStreamsEpgNew(
        body: LiveStreamsEpgCallback?,
        selectedPlayer: String?,
        streamID: Int,
        num: String?,
        name: String?,
        epgChannelId: String?,
        channelLogo: String?,
        openedCategoryID: String?,
        videoURL: String?,
        catID: String?,
        tvArchive: String?,
        tvArchiveDuration: String?,
        extra1: String?,
        extra2: String?,
        extra3: String?,
        selectedEventStartTimeStamp: Long?,
        selectedEventEndTimeStamp: Long?,
    ) {

    }

    override fun liveStreamsEpg(body: LiveStreamsEpgCallback?,
        opened_channel_id: String?,
        opened_stream_id: String?,
        opened_num: String?,
        opened_channel_name: String?,
        opened_channel_icon: String?,
        opened_channel_duration: String?,
    ) {
        try {
            // This variable holds the archived programs from EPG as [XMLTVProgrammePojo] items
            val spannedEventsList: ArrayList<XMLTVProgrammePojo> = ArrayList()

            if (body != null) {
                // A null or empty listing is treated the same as no archive at all.
                if (body.epgListingPojos != null && !body.epgListingPojos!!.isEmpty()) {
                    // The archived entries of [body.epgListingPojos]
                    val xmltvProgrammePojosAI: MutableList<EpgListingPojo> = java.util.ArrayList()

                    val programPlainTextList: MutableList<String> = java.util.ArrayList()

                    // Loop through programs and keep the ones with an archive
                    for (gsonLiveStreamsEpgXmlDto in body.epgListingPojos!!) {
                        if (gsonLiveStreamsEpgXmlDto != null) {
                            if (gsonLiveStreamsEpgXmlDto.hasArchive != null) {
                                // Only entries whose hasArchive is exactly 1 are kept. Null or any
                                // other value drops the entry.
                                if (gsonLiveStreamsEpgXmlDto.hasArchive == 1) { // check archive = 1
                                    xmltvProgrammePojosAI.add(gsonLiveStreamsEpgXmlDto)

                                    val xmltvprogramme = XMLTVProgrammePojo()

                                    xmltvprogramme.title = gsonLiveStreamsEpgXmlDto.title

                                    xmltvprogramme.start = gsonLiveStreamsEpgXmlDto.start

                                    // The end field of the listing is mapped to stop on the
                                    // programme item.
                                    xmltvprogramme.stop = gsonLiveStreamsEpgXmlDto.end

                                    xmltvprogramme.desc = gsonLiveStreamsEpgXmlDto.description

                                    xmltvprogramme.channel = gsonLiveStreamsEpgXmlDto.channelId

                                    xmltvprogramme.startTimeStamp = gsonLiveStreamsEpgXmlDto.startTimestamp

                                    xmltvprogramme.endTimeStamp = gsonLiveStreamsEpgXmlDto.stopTimestamp

                                    spannedEventsList.add(xmltvprogramme)
                                }
                            }
                        }
                    }

                    // Both checks mean the same thing. An empty result shows the "no program data"
                    // text instead of the pager.
                    if (spannedEventsList.isEmpty() || spannedEventsList.size == 0) {
                        noCatchupAvailable()
                    } else {
                        // The default locale matches the one used for the tab dates below.
                        val currentDate = SimpleDateFormat("dd MMM yyyy").format(Date())

                        // This list contains the tab items that I have so far
                        val TABS = java.util.ArrayList<String>()

                        // This counter contains the number of tab items before the current date
                        var countTabs = 0

                        val formatString = SimpleDateFormat("dd MMM yyyy")

                        // This var equals the size of [spannedEventsList] = number of single epg items
                        val sizeOfAvailableCatchUpProgrammes = spannedEventsList.size

                        // This variable will hold the position of the tab to focus on at the UI
                        // This variable will equal the tab item with the current date
                        val positionToChoose: Int
                        var programStartDate = ""
                        var inx = 0

                        // Each distinct start date becomes one tab, in the order the events appear
                        // in the list. The dates are not sorted here. A null start throws at the
                        // split, and the outer catch then skips the rest of the method, including
                        // onFinish.
                        while (inx < sizeOfAvailableCatchUpProgrammes) {
                            // Only the first whitespace-separated token of start is used, and it
                            // must be in yyyy-MM-dd form.
                            val programStartDateParts = spannedEventsList[inx].start!!.split("\\s+".toRegex())
                                .dropLastWhile { it.isEmpty() }
                                .toTypedArray()

                            try {
                                programStartDate = SimpleDateFormat("dd MMM yyyy").format(SimpleDateFormat(
                                    "yyyy-MM-dd").parse(programStartDateParts[0]))
                            } catch (e: Exception) {
                                e.printStackTrace()

                                programStartDate = ""
                            }

                            // An unparseable start leaves programStartDate empty. getDateDiff
                            // returns 0 for it, so it still passes the ">= 0" part of this check.
                            if (getDateDiff(formatString,
                                    programStartDate,
                                    currentDate) >= 0 && !TABS.contains(programStartDate)
                            ) {
                                // countTabs equals TABS.size at every insert, because each add is
                                // followed by an increment or by the break. So this insert always
                                // appends.
                                TABS.add(countTabs, programStartDate)

                                // The current date ends the search without being counted
                                if (currentDate == programStartDate) {
                                    break
                                }

                                countTabs++
                            }

                            inx++
                        }
                        // The pager below selects index TABS.size - 1, the last tab: the current
                        // date when the loop broke on it, else the latest past date. For example,
                        // three past dates give 3 and select index 2.
                        positionToChoose = TABS.size
                        if (binding != null) {
                            if (binding?.viewpager != null) {
                                // A null stream id is passed to the adapter as an empty string.
                                val streamID = if (opened_stream_id == null) "" else opened_stream_id
                                (binding?.viewpager!!).setAdapter(
                                    TVArchiveViewPagerAdapter(
                                        TABS,
                                        spannedEventsList,
                                        streamID,
                                        opened_num,
                                        opened_channel_name,
                                        opened_channel_icon,
                                        opened_channel_id,
                                        opened_channel_duration,
                                        this))
                            }
                        }

                        if (binding != null) {
                            if (binding?.tabLayout != null) {
                                binding?.tabLayout?.setVisibility(View.VISIBLE)
                            }
                        }


                        // Setting the tab layout to fill the whole view width
                        if (binding != null) {
                            if (binding?.tabLayout != null) {
                                binding?.tabLayout?.setTabGravity(TabLayout.GRAVITY_FILL)
                            }
                        }
                        // It's very important to attach [TabLayoutMediator] to recognize which
                        // Fragment is selected at each tab in order to display the correct
                        // data
                        TabLayoutMediator(binding?.tabLayout!!, binding?.viewpager!!, false, false) { tab, position ->
                            tab.setText(TABS[position])
                            // The "tabb" tag is how onFocusChange and the DPAD_DOWN handler
                            // recognise a tab view. Changing it here breaks both.
                            tab.view.tag = "tabb"
                            // Tab views must be focusable so the remote's D-pad can land on them.
                            tab.view.isFocusable = true
                            // Each tab gets its own listener that remembers its position for
                            // currentlyFocusedTabIndex.
                            tab.view.setOnFocusChangeListener(OnFocusChangeListenerTabs(
                                tab.view,
                                position))
                        }.attach()

                        if (binding != null) {
                            binding?.tabLayout?.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                                override fun onTabSelected(tab: TabLayout.Tab?) {
                                    try {
                                        // The selected tab's position is stored for later use; a
                                        // null tab throws and is ignored by the catch.
                                        currentlySelectedTabIndex = tab?.position!!

                                        // Selected and unselected tabs use different background
                                        // selectors, so the current date stays marked while focus
                                        // moves.
                                        tab!!.view.setBackgroundResource(R.drawable.selector_tab_catchup_2)
                                    } catch (e: Exception) {
                                    }
                                }

                                override fun onTabUnselected(tab: TabLayout.Tab?) {
                                    try {
                                        tab?.view?.setBackgroundResource(R.drawable.selector_tab_catchup)
                                    } catch (e: Exception) {
                                    }
                                }

                                override fun onTabReselected(tab: TabLayout.Tab?) {}
                            })
                        }

                        if (binding != null) {
                            if (binding?.viewpager != null) {
                                binding!!.viewpager!!.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {})
                            }
                        }

                        // Moving to the tab of the chosen date
                        if (binding != null) {
                            if (binding?.viewpager != null) {
                                binding!!.viewpager!!.setCurrentItem(positionToChoose - 1,
                                    false)
                            }
                        }

                        try {
                            if (binding != null) {
                                if (binding?.tabLayout != null) {
                                    val tab = binding?.tabLayout?.getTabAt(
                                        positionToChoose - 1)

                                    // Both the tab and its view are null-checked before requesting
                                    // focus, so a missing tab is skipped.
                                    if (tab != null) {
                                        if (tab.view != null) {
                                            tab.view.requestFocus()
                                        }
                                    }
                                }
                            }
                        } catch (e: Exception) {
                        }


                    }

                    // This also runs after the no-archive message, so the loading view is hidden
                    // in every outcome that reaches this point.
                    onFinish()
                } else {
                    noCatchupAvailable()
                }
            } else {
                noCatchupAvailable()
            }
        } catch (e: Exception) {
        }
    }

    // This inner class is responsible for listening to focus changes for the tab item
    inner class OnFocusChangeListenerTabs(// A view that represents the tab item
        private val view: View?,
        // The position of the tab item
        private val position: Int
    ) : View.OnFocusChangeListener {
        private fun performScaleXAnimation(to: Float, view: View) {
            val animScaleX = ObjectAnimator.ofFloat(view, "scaleX", to)
            animScaleX.duration = 300
            animScaleX.start()
        }

        private fun performScaleYAnimation(to: Float, view: View) {
            val animScaleY = ObjectAnimator.ofFloat(view, "scaleY", to)
            animScaleY.duration = 300
            animScaleY.start()
        }

        @SuppressLint("ResourceType")
        override fun onFocusChange(v: View, hasFocus: Boolean) {
            if (hasFocus) {
                try {
                    // Only tab views reset the program index and update currentlyFocusedTabIndex.
                    // Other views sharing this listener are ignored.
                    if (v.tag != null && v.tag == "tabb") {

                        // Set [currentlyFocusedCatchupProgramItemIndex] = 0
                        // This initializes the program index at the the recyclerview that is used to display the programs
                        currentlyFocusedCatchupProgramItemIndex = 0

                        // Setting the focused tab index
                        currentlyFocusedTabIndex = position

                        // Changing the text color of the tab
                        ((view as TabLayout.TabView).getChildAt(1) as com.google.android.material.textview.MaterialTextView).setTextColor(ResourcesCompat.getColor(
                            resources,
                            R.color.white,
                            null))
                    }
                } catch (e: Exception) {
                }
            } else {
                // When focus leaves a tab, its text colour returns to the theme colour instead of
                // white.
                val colorAccordingToTheme = Common.getColorAccordingToTheme(this@TVArchiveActivity,
                    R.attr.text_color)
                try {
                    ((view as TabLayout.TabView).getChildAt(1) as com.google.android.material.textview.MaterialTextView).setTextColor(
                        colorAccordingToTheme)
                } catch (e: Exception) {
                }

                // When the tab item go outside focus, we reset [blockLeftDpadEvent] and [blockRightDpadEvent]
                blockLeftDpadEvent = false
                blockRightDpadEvent = false
            }
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_DPAD_UP -> {
                // A repeat within DpadPauseTime milliseconds of the previous press is consumed.
                // Otherwise false lets the system move focus normally.
                if (System.currentTimeMillis() - DPADLastPressTime < DpadPauseTime) return true
                DPADLastPressTime = System.currentTimeMillis()
                return false
            }

            KeyEvent.KEYCODE_DPAD_DOWN -> {
                // The same 150 ms throttle applies to DOWN and shares the same timestamp as UP.
                if (System.currentTimeMillis() - DPADLastPressTime < DpadPauseTime) return true
                DPADLastPressTime = System.currentTimeMillis()

                // This variable represents the view with current focus
                val viewWithCurrentFocus = currentFocus

                if (viewWithCurrentFocus != null) {
                    if (viewWithCurrentFocus.tag != null) {
                        // When a tab holds focus, DOWN sends focus to the first program of the
                        // current page and consumes the key. Otherwise the system handles it.
                        if (viewWithCurrentFocus.tag == "tabb") {
                            try {
                                if (binding != null) {
                                    if (binding?.viewpager != null) {
                                        if (binding?.viewpager?.getAdapter() != null) {
                                            (binding?.viewpager!!.adapter as TVArchiveViewPagerAdapter)
                                                .getFragmentAtPosition(currentlySelectedPage)
                                                .setFocusOnFirstItemRecyclerView()
                                            return true
                                        }
                                    }
                                }
                            } catch (e: Exception) {
                            }
                        }
                    }
                }
                return false
            }

            // When the remote controller left button is pressed
            KeyEvent.KEYCODE_DPAD_LEFT -> {
                // We first check if the first item is in focus
                if (currentlyFocusedTabIndex == 0) {
                    if (!Common.isSelectedLocaleRTL(this@TVArchiveActivity)) {
                        // if we are at the first focused item and the language is ltr then don't move the dpad left event
                        return true
                    }
                } else {
                    // In RTL the last tab sits at the left edge, so left is consumed there to keep
                    // focus on the tab row.
                    if (currentlyFocusedTabIndex == binding?.tabLayout?.tabCount!! - 1) {
                        if (Common.isSelectedLocaleRTL(this@TVArchiveActivity)) {
                            // if we are at the last focused item and the language is rtl then don't move the dpad left event
                            return true
                        }
                    }
                }
                return false
            }

            // When the remote controller right button is pressed
            KeyEvent.KEYCODE_DPAD_RIGHT -> {
                // In RTL the first tab sits at the right edge, so right is consumed there.
                if (currentlyFocusedTabIndex == 0) {
                    if (Common.isSelectedLocaleRTL(this@TVArchiveActivity)) {
                        return true
                    }
                } else {
                    if (currentlyFocusedTabIndex == binding?.tabLayout?.tabCount!! - 1) {
                        // In LTR the last tab is at the right edge, so right is consumed to keep
                        // focus inside the tabs.
                        if (!Common.isSelectedLocaleRTL(this@TVArchiveActivity)) {
                            return true
                        }
                    }
                }
                return false
            }

            else -> return super.onKeyDown(keyCode, event)
        }
    }

    override fun onResume() {
        super.onResume()
    }

    // This function is responsible to show shadow behind dialog
    fun showShadowBehindDialog() {
        if (binding != null) {
            if (binding?.viewDialogShadow != null) {
                binding?.viewDialogShadow?.setVisibility(View.VISIBLE)
            }
        }
    }

    // This function is responsible to hide shadow behind dialog
    fun hideShadowBehindDialog() {
        if (binding != null) {
            if (binding?.viewDialogShadow != null) {
                binding?.viewDialogShadow?.setVisibility(View.GONE)
            }
        }
    }
}
