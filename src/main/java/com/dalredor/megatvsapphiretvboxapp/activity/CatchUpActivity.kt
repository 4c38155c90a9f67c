/*
 * Builds a TV-remote screen for catch-up viewing: it lists live categories that have archived
 * streams, opens a full-screen dialog with the chosen category's channels and their current
 * programme, and starts TVArchiveActivity for a picked channel. onCreate calls
 * loadCategoriesFromDB, which fills liveListDetailAvailable on the IO dispatcher and then binds it
 * to a DpadRecyclerView on the main thread. showChannelsPopup creates CustomDialogLiveChannels,
 * whose onCreate stores its views in the activity's rvChannels, containerLoadingChannels and
 * tvNoLiveChannelAvailable fields and only then calls loadChannelsFromDB, which relies on those
 * fields. Up and down D-pad presses in both the activity and the dialog are throttled through the
 * shared DPADLastPressTime.
 */
package com.dalredor.megatvsapphiretvboxapp.activity

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView

import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.adapter.MultiPlayerCategoriesAdapter
import com.dalredor.megatvsapphiretvboxapp.adapter.MultiPlayerChannelsAdapter
import com.dalredor.megatvsapphiretvboxapp.databinding.ActivityCatchUpBinding
import com.dalredor.megatvsapphiretvboxapp.model.LiveStreamCategoryIdDBModel
import com.dalredor.megatvsapphiretvboxapp.model.LiveStreamsDBModel
import com.dalredor.megatvsapphiretvboxapp.pojo.XMLTVProgrammePojo
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import com.rubensousa.dpadrecyclerview.DpadRecyclerView

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.joda.time.LocalDateTime

/**
 * Categories and channels come from Common.repo, and streams are fetched only for the TYPE_API and
 * TYPE_ONESTREAM_API app types; the public methods below are the entry points for other code.
 */
class CatchUpActivity : BaseActivity() {
    /**
     * Set to this activity in onCreate; the loaders dereference it with !!, so they must not run
     * before onCreate.
     */
    internal var context: Context? = null

    private var loginSharedPreferences: SharedPreferences? = null

    /**
     * Minimum gap in milliseconds between two accepted up or down D-pad presses.
     */
    private val DpadPauseTime = 150

    /**
     * Categories bound to the categories adapter; after loading, it holds only categories with at
     * least one archive stream.
     */
    internal var liveListDetailAvailable:ArrayList<LiveStreamCategoryIdDBModel> = ArrayList<LiveStreamCategoryIdDBModel>()
    /**
     * Scratch list: first the raw repository categories, then the filtered ones that are copied
     * into liveListDetailAvailable.
     */
    internal var liveListDetail:ArrayList<LiveStreamCategoryIdDBModel> = ArrayList<LiveStreamCategoryIdDBModel>()
    /**
     * Channels of the category open in the popup, rebuilt by each getAllChannelsFromDB call.
     */
    private var liveListDetailAvailableChannels: ArrayList<LiveStreamsDBModel> = ArrayList<LiveStreamsDBModel>()

    private var binding: ActivityCatchUpBinding?= null;
    //Multi Scrren
    private var multiPlayerCategoriesAdapter: MultiPlayerCategoriesAdapter? = null
    private var multiPlayerChannelsAdapter: MultiPlayerChannelsAdapter? = null
    private var customDialogLiveChannels: CustomDialogLiveChannels? = null
    private var isChannelsPopupShowing = false
    /**
     * Time of the last accepted up or down press, shared by onKeyDown and the dialog's key
     * listener.
     */
    private var DPADLastPressTime: Long = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The binding must exist before setContentView and before any view lookups below; the logo
        // lookup is wrapped so a failure leaves the layout's default image.
        binding = ActivityCatchUpBinding.inflate(layoutInflater)
        setContentView(binding?.root)
        context = this
        try {
            if (Common.getNightMode(this)) {
                binding?.ivLogo?.setImageResource(R.drawable.logo_pop_up_dialog)
            } else {
                binding?.ivLogo?.setImageResource(R.drawable.logo_pop_up_dialog_dark)
            }
        } catch (e: Exception) {
        }
        if (AppConst.useCustomAppBackgrounds) {
            binding?.clRoot?.setBackgroundResource(R.drawable.custom_bg)
        }
        // Preferences are read before loading starts because the categories adapter and the
        // channel time formatting both use them.
        loginSharedPreferences = getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE)
        AppConst.shouldAnimateFragmentOnResume = false
        // Loading runs in a coroutine, so onCreate returns before the categories appear.
        loadCategoriesFromDB()
    }

    /**
     * Refills liveListDetailAvailableChannels with copies of the category's archive streams,
     * sorted by channel number and, when the channels-list EPG setting is on, tagged with the
     * programme on air now. It is meant to run off the main thread, as loadChannelsFromDB runs it.
     */
    internal fun getAllChannelsFromDB(catID: String?) {
        // If the preferences are null, the !! throws; when called from loadChannelsFromDB, the
        // surrounding catch swallows it and the list stays as it was.
        val timeFormat = loginSharedPreferences?.getString(AppConst.LOGIN_PREF_TIME_FORMAT,AppConst.defaultTimeFormat)
        val simpleDateFormat = SimpleDateFormat(timeFormat!!, Locale.US)

        val liveStreams = ArrayList<LiveStreamsDBModel>()
        // Cleared first so an unknown app type or a null repository leaves the list empty rather
        // than holding the previous category.
        liveListDetailAvailableChannels.clear()
        if (context != null) {
            if (Common.getCurrentAPPType(context!!).equals(AppConst.TYPE_API)) {
                Common.repo?.getAllLiveStreamsArchive(catID)?.let { liveListDetailAvailableChannels?.addAll(it) }
            }else if(Common.getCurrentAPPType(context!!).equals(AppConst.TYPE_ONESTREAM_API)){
                Common.repo?.getAllLiveStreamsArchiveOneStream(catID)?.let { liveListDetailAvailableChannels?.addAll(it) }
            }
        }
        try {
            // The All entry with id "0" keeps the repository's order. Other categories sort
            // ascending by num, with a null num counting as 0, e.g. nums "12", null, "3" sort to
            // null, "3", "12". A num that doesn't parse as an Int throws; the catch swallows it
            // and the list keeps whatever order the sort had reached.
            if(catID!="0") {
                liveListDetailAvailableChannels.sortWith { lhs, rhs ->
                    var num1 = 0
                    if (lhs != null && lhs.num != null) {
                        num1 = lhs.num!!.toInt()
                    }

                    var num2 = 0
                    if (rhs != null && rhs.num != null) {
                        num2 = rhs.num!!.toInt()
                    }
                    num1.compareTo(num2)
                }
            }
        } catch (e: Exception) {
        }
        // Builds the lookup stamp as yyyyMMddHHmmss in the app's configured time zone.
        val timeSDF = SimpleDateFormat("yyyyMMddHHmmss", Locale.US)
        timeSDF.timeZone = TimeZone.getTimeZone(Common.getTimeZoneName(context))
        // Current epoch milliseconds; adding Common.getTimeShiftMilliSeconds moves the stamp, e.g.
        // a shift of 3600000 ms makes it one hour later.
        val date = LocalDateTime.now().toDateTime().millis

        val currentEpochTime = timeSDF.format(date+ Common.getTimeShiftMilliSeconds(context))
        val isEPGVisible = Common.getShowEPGInChannelsList(context)
        val liveEPGS = ArrayList<XMLTVProgrammePojo>()
        if (isEPGVisible && Common.repo != null){
            // Programme entries for the stamp are fetched once for all channels instead of once
            // per channel.
            Common.repo?.getEPGTesting(null,currentEpochTime)?.let{liveEPGS?.addAll(it) }
        }
        if (liveListDetailAvailableChannels.isNotEmpty()) {
            for (i in liveListDetailAvailableChannels.indices) {
                // Each channel is copied field by field into a new model so the EPG fields below
                // are set on the copy.
                val obj = LiveStreamsDBModel()
                obj.num = liveListDetailAvailableChannels[i].num
                obj.name = liveListDetailAvailableChannels[i].name
                obj.streamType = liveListDetailAvailableChannels[i].streamType
                obj.streamId = liveListDetailAvailableChannels[i].streamId
                obj.streamIcon = liveListDetailAvailableChannels[i].streamIcon
                obj.epgChannelId = liveListDetailAvailableChannels[i].epgChannelId
                obj.added = liveListDetailAvailableChannels[i].added
                obj.categoryId = liveListDetailAvailableChannels[i].categoryId
                obj.customSid = liveListDetailAvailableChannels[i].customSid
                obj.tvArchive = liveListDetailAvailableChannels[i].tvArchive
                obj.directSource = liveListDetailAvailableChannels[i].directSource
                obj.tvArchiveDuration = liveListDetailAvailableChannels[i].tvArchiveDuration
                obj.typeName = liveListDetailAvailableChannels[i].typeName
                obj.categoryName = liveListDetailAvailableChannels[i].categoryName
                obj.seriesNo = liveListDetailAvailableChannels[i].seriesNo
                obj.live = liveListDetailAvailableChannels[i].live
                obj.contaiinerExtension = liveListDetailAvailableChannels[i].contaiinerExtension
                obj.url = liveListDetailAvailableChannels[i].url
                obj.tsLink = liveListDetailAvailableChannels[i].tsLink
                obj.m3u8Link = liveListDetailAvailableChannels[i].m3u8Link
                obj.links = liveListDetailAvailableChannels[i].links
                obj.isAdult = liveListDetailAvailableChannels[i].isAdult
                obj.genre = liveListDetailAvailableChannels[i].genre
                if(isEPGVisible && liveEPGS!=null && liveEPGS.size>0) {
                    // Only the first programme whose channel equals the stream's epgChannelId is
                    // examined; the break runs even when that programme isn't visible, so the
                    // channel then gets no programme info.
                    for (k in liveEPGS.indices) {
                        if(liveListDetailAvailableChannels[i].epgChannelId.equals(liveEPGS[k].channel)){

                            val startDate = Common.epgTimeConverter(liveEPGS[k].start,context)
                            val endDate = Common.epgTimeConverter(liveEPGS[k].stop,context)
                            if (Common.isEventVisible(startDate, endDate,context)) {
                                // The value from Common.getPercentageLeft is inverted unless it is
                                // 0, e.g. 30 becomes 70, while 0 stays 0.
                                obj.epgPercentage =
                                    Common.getPercentageLeft(startDate, endDate,context)
                                if (obj.epgPercentage != 0) {
                                    obj.epgPercentage = (100 - (obj.epgPercentage
                                        ?: 0))
                                }

                                obj.programName = liveEPGS[k].title
                                // Start and end are shown in the user's time format, e.g. the
                                // pattern "HH:mm" gives "20:00 - 21:00".
                                obj.programTime = simpleDateFormat.format(startDate) +" - "+simpleDateFormat.format(endDate)

                            }
                            break
                        }
                    }
                }
                liveStreams.add(obj)
            }
        }
        // The copies replace the originals inside the same list object.
        liveListDetailAvailableChannels.clear()
        liveListDetailAvailableChannels.addAll(liveStreams)
    }

    /**
     * Shows the loading spinner, builds the filtered category list on the IO dispatcher, then
     * binds it on the main thread.
     */
    private fun loadCategoriesFromDB() {
        lifecycleScope.launch(Dispatchers.Main) {

            binding?.containerLoadingCategories?.visibility = View.VISIBLE

            withContext(Dispatchers.IO) {
                try {
                    liveListDetailAvailable.clear()
                    // A null repository yields an empty list, so only the All entry follows.
                    liveListDetail = Common.repo?.getAllLiveCategories() ?: ArrayList()

                    val liveStreamCategoryID = LiveStreamCategoryIdDBModel()
                    // The synthetic All entry with id "0" goes first; it survives the filter below
                    // only if the repository returns archive streams for id "0".
                    liveStreamCategoryID.liveStreamCategoryID = "0"
                    liveStreamCategoryID.liveStreamCategoryName = resources.getString(R.string.all)
                    liveListDetail.add(0, liveStreamCategoryID)

                    liveListDetailAvailable.addAll(liveListDetail)
                    // Cleared so it can collect the filtered categories in the loop below.
                    liveListDetail.clear()
                } catch (exception: Exception) {
                }

                // One repository query per category; only categories with streams are kept, with
                // liveStreamCounter set to their count. E.g. [All, News, Sports] where Sports has
                // no archive streams becomes [All, News].
                if (liveListDetailAvailable.isNotEmpty()) {
                    for (i in liveListDetailAvailable.indices) {
                        context?.let {
                            val liveStreamsDBModel: ArrayList<LiveStreamsDBModel>? =
                                if (Common.getCurrentAPPType(it).equals(AppConst.TYPE_API)) {
                                    Common.repo?.getAllLiveStreamsArchive(liveListDetailAvailable.get(i).liveStreamCategoryID)
                                } else if (Common.getCurrentAPPType(it).equals(AppConst.TYPE_ONESTREAM_API)) {
                                    Common.repo?.getAllLiveStreamsArchiveOneStream(liveListDetailAvailable.get(i).liveStreamCategoryID)
                                } else {
                                    // Any other app type yields null, so every category is dropped
                                    // and, unless the type is TYPE_M3U, the no-record text
                                    // appears.
                                    null
                                }
                            if(liveStreamsDBModel != null && liveStreamsDBModel.isNotEmpty()) {
                                val liveStreamCategoryID = LiveStreamCategoryIdDBModel()
                                liveStreamCategoryID.liveStreamCounter = liveStreamsDBModel.size
                                liveStreamCategoryID.liveStreamCategoryName =
                                    liveListDetailAvailable.get(i).liveStreamCategoryName
                                liveStreamCategoryID.liveStreamCategoryID =
                                    liveListDetailAvailable.get(i).liveStreamCategoryID
                                liveListDetail.add(liveStreamCategoryID)
                            }
                        }
                    }
                }
                liveListDetailAvailable.clear()
                liveListDetailAvailable.addAll(liveListDetail)
            }

            // For TYPE_M3U, the spinner is not hidden and the list is not bound.
            if (Common.getCurrentAPPType(context!!) != AppConst.TYPE_M3U) {

                binding?.containerLoadingCategories?.visibility = View.GONE

                if (liveListDetailAvailable.isNotEmpty()) {

                    multiPlayerCategoriesAdapter = MultiPlayerCategoriesAdapter(
                        context,
                        liveListDetailAvailable,
                        loginSharedPreferences,
                        lifecycleScope
                    )

                    setupCategoriesRecyclerView()
                    binding?.tvNoRecordFound?.visibility = View.GONE
                    // Focus goes to the categories list so the remote can navigate it at once.
                    binding?.rvCategories?.requestFocus()
                } else {
                    binding?.tvNoRecordFound?.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Called from the dialog's onCreate after it has assigned rvChannels, containerLoadingChannels
     * and tvNoLiveChannelAvailable; those fields are null before that.
     */
    private fun loadChannelsFromDB(catID: String?) {
        lifecycleScope.launch(Dispatchers.Main) {

            containerLoadingChannels?.visibility = View.VISIBLE

            withContext(Dispatchers.IO) {
                try {
                    // Any exception here is swallowed, so the list keeps whatever
                    // getAllChannelsFromDB had built, possibly nothing.
                    getAllChannelsFromDB(catID)
                } catch (exception: Exception) {
                }
            }

            if (Common.getCurrentAPPType(context!!) != AppConst.TYPE_M3U) {

                containerLoadingChannels?.visibility = View.GONE

                if (liveListDetailAvailableChannels.isNotEmpty()) {

                    // The adapter's EPG flag is true only for ids containing "custom" or equal to
                    // "-1", independent of the channels-list EPG setting used while loading.
                    val isEPGVisible = (catID?.contains("custom") == true || catID == "-1")
                    multiPlayerChannelsAdapter = MultiPlayerChannelsAdapter(
                        this@CatchUpActivity,
                        liveListDetailAvailableChannels,
                        isEPGVisible,
                        lifecycleScope,
                    )

                    setupChannelsRecyclerView()
                } else {
                    tvNoLiveChannelAvailable?.visibility = View.VISIBLE
                }

                // Set after loading finishes; the dialog's dismiss listener sets it back to false.
                isChannelsPopupShowing = true
            }
        }
    }

    /**
     * Configures the categories list for remote navigation; it runs after the adapter is created
     * and attaches that adapter near the end.
     */
    private fun setupCategoriesRecyclerView() {
        binding?.rvCategories?.let {
            val itemSpacing = resources.getDimensionPixelOffset(R.dimen.horizontal_item_spacing)
            val edgeSpacing =
                resources.getDimensionPixelOffset(R.dimen.horizontal_edge_spacing_player_channel_list)
            val perpendicularItemSpacing =
                resources.getDimensionPixelOffset(R.dimen.perpendicular_item_spacing_player_channel_list)
            val spaceItemDecoration = com.rubensousa.dpadrecyclerview.spacing.DpadGridSpacingDecoration.create(
                itemSpacing,
                perpendicularItemSpacing,
                edgeSpacing
            )
            it.addItemDecoration(spaceItemDecoration)
        }
        // Lays out extra content before the first visible item equal to half the list's width,
        // e.g. 500 px for a 1000 px list, and none after the last.
        binding?.rvCategories?.setExtraLayoutSpaceStrategy(object : com.rubensousa.dpadrecyclerview.ExtraLayoutSpaceStrategy {
            override fun calculateStartExtraLayoutSpace(state: RecyclerView.State): Int {
                return binding!!.rvCategories.width / 2
            }

            override fun calculateEndExtraLayoutSpace(state: RecyclerView.State): Int {
                return 0
            }
        })

        // Both the parent key line and the child anchor sit at the middle, so the focused category
        // stays centred while scrolling.
        val keyLineFirstItem =
            com.rubensousa.dpadrecyclerview.ParentAlignment(
                edge = com.rubensousa.dpadrecyclerview.ParentAlignment.Edge.MIN, fraction = 0.5f
            )
        val keyLineDecorator =
            com.rubensousa.dpadrecyclerview.ChildAlignment(fraction = 0.5f)
        binding?.rvCategories?.setParentAlignment(keyLineFirstItem, true)
        binding?.rvCategories?.setChildAlignment(keyLineDecorator, true)

        val linearInterpolator = LinearInterpolator()
        // Every smooth scroll uses a linear 150 ms animation, whatever the distance.
        val smoothScrollBehavior = object : DpadRecyclerView.SmoothScrollByBehavior {
            override fun configSmoothScrollByInterpolator(dx: Int, dy: Int): Interpolator? {
                return linearInterpolator
            }

            override fun configSmoothScrollByDuration(dx: Int, dy: Int): Int {
                return 150
            }
        }
        binding?.rvCategories?.setSmoothScrollBehavior(smoothScrollBehavior)
        binding?.rvCategories?.setHasFixedSize(true)

        // Focus may leave this list at either end and toward the sides, so it can move to other
        // views on the screen.
        binding?.rvCategories?.setFocusOutAllowed(true, true)
        binding?.rvCategories?.setFocusOutSideAllowed(true, true)
        binding?.rvCategories?.adapter = multiPlayerCategoriesAdapter

        binding?.rvCategories?.addOnLayoutCompletedListener(object : DpadRecyclerView.OnLayoutCompletedListener {
            override fun onLayoutCompleted(state: RecyclerView.State) {
            }
        })
    }

    /**
     * Same setup as the categories list, applied to the dialog's channel list with linear spacing
     * and no child alignment.
     */
    private fun setupChannelsRecyclerView() {
        rvChannels?.let{
            val itemSpacing = resources.getDimensionPixelOffset(R.dimen.horizontal_item_spacing)
            val edgeSpacing =
                resources.getDimensionPixelOffset(R.dimen.horizontal_edge_spacing_player_channel_list)
            val perpendicularItemSpacing =
                resources.getDimensionPixelOffset(R.dimen.perpendicular_item_spacing_player_channel_list)
            val spaceItemDecoration =  com.rubensousa.dpadrecyclerview.spacing.DpadLinearSpacingDecoration.create(
                    itemSpacing,
                    edgeSpacing,
                    perpendicularItemSpacing
                )
            it.addItemDecoration(spaceItemDecoration)
        }
        rvChannels?.setExtraLayoutSpaceStrategy(object : com.rubensousa.dpadrecyclerview.ExtraLayoutSpaceStrategy {
            override fun calculateStartExtraLayoutSpace(state: RecyclerView.State): Int {
                // Half the width of rvChannels is laid out ahead of the start, matching the
                // categories list.
                return rvChannels!!.width / 2
            }

            override fun calculateEndExtraLayoutSpace(state: RecyclerView.State): Int {
                return 0
            }
        })

        val keyLineFirstItem =
            com.rubensousa.dpadrecyclerview.ParentAlignment(
                edge = com.rubensousa.dpadrecyclerview.ParentAlignment.Edge.MIN, fraction = 0.5f
            )
        rvChannels?.setParentAlignment(keyLineFirstItem, true)

        val linearInterpolator = LinearInterpolator()
        val smoothScrollBehavior = object : DpadRecyclerView.SmoothScrollByBehavior {
            override fun configSmoothScrollByInterpolator(dx: Int, dy: Int): Interpolator? {
                return linearInterpolator
            }

            override fun configSmoothScrollByDuration(dx: Int, dy: Int): Int {
                return 150
            }
        }
        rvChannels?.setSmoothScrollBehavior(smoothScrollBehavior)
        rvChannels?.setHasFixedSize(true)

        // Focus cannot leave the channel list at either end or sideways, so it stays inside the
        // dialog's list.
        rvChannels?.setFocusOutAllowed(false, false)
        rvChannels?.setFocusOutSideAllowed(false, false)
        rvChannels?.adapter = multiPlayerChannelsAdapter

        rvChannels?.addOnLayoutCompletedListener(object : DpadRecyclerView.OnLayoutCompletedListener {
            override fun onLayoutCompleted(state: RecyclerView.State) {
            }
        })
    }

    /**
     * Throttles up and down keys: a press within 150 ms of the last accepted one returns true.
     * E.g. presses at 1000 and 1100 ms leave a 100 ms gap, so the second is reported handled; at
     * 1160 ms the gap is 160 ms, so the time is stored and false is returned. Rejected presses
     * don't update the time. All other keys go to the base class.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_DPAD_UP -> {
                if (System.currentTimeMillis() - DPADLastPressTime < DpadPauseTime) {
                    return true
                }
                DPADLastPressTime = System.currentTimeMillis()
                return false
            }
            KeyEvent.KEYCODE_DPAD_DOWN -> {
                if (System.currentTimeMillis() - DPADLastPressTime < DpadPauseTime) {
                    return true
                }
                DPADLastPressTime = System.currentTimeMillis()
                return false
            }
            else -> return super.onKeyDown(keyCode, event)
        }
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Creates and shows the channel dialog for a category; show runs the dialog's onCreate, which
     * starts loading the channels.
     */
    fun showChannelsPopup(catID: String?, catName: String?) {
        customDialogLiveChannels = CustomDialogLiveChannels(this, catID, catName)
        customDialogLiveChannels?.show()
        // Dismissing the dialog resets the flag set by loadChannelsFromDB.
        customDialogLiveChannels?.setOnDismissListener {
            isChannelsPopupShowing = false
        }
        // A dialog's key listener sees keys before its views, so returning true drops a too-quick
        // press before focus moves in the channel list. Only ACTION_DOWN is throttled; key-up
        // events and all other keys pass through with false. It uses the same stored time and gap
        // as onKeyDown.
        customDialogLiveChannels?.setOnKeyListener(DialogInterface.OnKeyListener { dialog, keyCode, event ->
            when (keyCode) {
                KeyEvent.KEYCODE_DPAD_UP -> {
                    if (event != null && event.action == KeyEvent.ACTION_DOWN) {
                        if (System.currentTimeMillis() - DPADLastPressTime < DpadPauseTime) {
                            return@OnKeyListener true
                        }
                        DPADLastPressTime = System.currentTimeMillis()
                        return@OnKeyListener false
                    } else {
                        return@OnKeyListener false
                    }
                }
                KeyEvent.KEYCODE_DPAD_DOWN -> {
                    if (event != null && event.action == KeyEvent.ACTION_DOWN) {
                        if (System.currentTimeMillis() - DPADLastPressTime < DpadPauseTime) {
                            return@OnKeyListener true
                        }
                        DPADLastPressTime = System.currentTimeMillis()
                        return@OnKeyListener false
                    } else {
                        return@OnKeyListener false
                    }
                }
                else -> return@OnKeyListener false
            }
        })
    }

    /**
     * Views of the current channel dialog, assigned in its onCreate and replaced each time a new
     * dialog is created.
     */
    private var rvChannels: DpadRecyclerView? = null
    private var containerLoadingChannels: LinearLayout? = null
    private var tvNoLiveChannelAvailable: TextView? = null

    /**
     * Full-screen dialog for one category's channels; as an inner class it writes the activity's
     * view fields and calls its loader.
     */
    inner class CustomDialogLiveChannels(
        private val c: Activity,
        private val catID: String?,
        catName: String?
    ) : Dialog(c) {
        private var clRoot: ConstraintLayout? = null

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.live_channels_popup_multiscreen)
            // Fills the screen and removes the window background so the layout's root draws the
            // backdrop.
            window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            window?.setBackgroundDrawable(null)
            clRoot = findViewById(R.id.cl_root)
            // These assignments must come before loadChannelsFromDB, which reads the fields.
            containerLoadingChannels = findViewById(R.id.container_loading_channels)
            rvChannels = findViewById(R.id.rv_channels)
            tvNoLiveChannelAvailable = findViewById(R.id.tv_no_record_found)

            clRoot?.setBackgroundResource(R.color.transparent_light)

            // Picks between two logo drawables by night mode; a failure leaves the layout's image.
            try {
                val logo = findViewById<ImageView>(R.id.iv_logo)
                if (Common.getNightMode(c)) {
                    logo?.setImageResource(R.drawable.logo_pop_up_dialog)
                } else {
                    logo?.setImageResource(R.drawable.logo_pop_up_dialog_dark)
                }
            } catch (e: Exception) {
            }


            loadChannelsFromDB(catID)
        }
    }

    /**
     * Opens TVArchiveActivity for one channel, passing each argument as a string extra under its
     * OPENED_ key; null arguments are sent as null extras.
     */
    fun showTVArchivePopup(
        epgChannelID: String?,
        streamID: String?,
        channelNum: String?,
        name: String?,
        streamIcon: String?,
        tvArchiveDuration: String?
    ) {
        startActivity(
                Intent(this, TVArchiveActivity::class.java)
                    .putExtra("OPENED_STREAM_ID", streamID)
                    .putExtra("OPENED_EPG_CHANNEL_ID", epgChannelID)
                    .putExtra("OPENED_CHANNEL_NUM", channelNum)
                    .putExtra("OPENED_CHANNEL_NAME", name)
                    .putExtra("OPENED_STREAM_ICON", streamIcon)
                    .putExtra("OPENED_ARCHIVE_DURATION", tvArchiveDuration))
    }

    /**
     * Shows the overlay view in the activity layout; hideShadowBehindDialog hides it again with
     * GONE, so it then takes no layout space.
     */
    fun showShadowBehindDialog() {
        binding?.viewDialogShadow?.visibility = View.VISIBLE
    }

    fun hideShadowBehindDialog() {
        binding?.viewDialogShadow?.visibility = View.GONE
    }

}
