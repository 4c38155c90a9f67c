/*
 * Shows a TV guide grid for one live-stream category. It builds channel rows and programme events
 * from the local EPG store in chunks and hands them to the ProgramGuideFragment base through
 * setData and setState. A date request resets paging, rereads the channel list for the active
 * category and fills map off the main thread. setupResults then keeps only the programmes that
 * start on the chosen day. When the focus reaches the middle of the loaded rows, the next chunk is
 * pulled, with offset, totalCount and the shared Common.chunkSize carrying the position between
 * calls. A long press opens an options popup for favourites (stored in Firebase Realtime Database
 * or the local repository), playback and a full EPG table, and clicking a past programme on an
 * archive channel gets catch-up listings from TvArchivePresenter, which arrive back in
 * liveStreamsEpgNew.
 */
package com.dalredor.megatvsapphiretvboxapp.fragment

import android.animation.ObjectAnimator
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.SharedPreferences
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannedString
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.ProgressBar
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.lifecycleScope

import coil.Coil
import coil.request.ErrorResult
import coil.request.ImageRequest
import coil.request.SuccessResult
import coil.size.Scale

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.Query
import com.google.firebase.database.ValueEventListener
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.activity.TVGuideActivity
import com.dalredor.megatvsapphiretvboxapp.callback.CustomKeyboardCallbackListener
import com.dalredor.megatvsapphiretvboxapp.callback.LiveStreamsEpgCallback
import com.dalredor.megatvsapphiretvboxapp.entity.ProgramGuideSchedule
import com.dalredor.megatvsapphiretvboxapp.interfaces.LiveStreamsEpgInterface
import com.dalredor.megatvsapphiretvboxapp.model.EPGChannel
import com.dalredor.megatvsapphiretvboxapp.model.EPGEvent
import com.dalredor.megatvsapphiretvboxapp.model.FavouriteDBModel
import com.dalredor.megatvsapphiretvboxapp.model.LiveStreamsDBModel
import com.dalredor.megatvsapphiretvboxapp.model.ProgramGuideChannelImpl
import com.dalredor.megatvsapphiretvboxapp.pojo.XMLTVProgrammePojo
import com.dalredor.megatvsapphiretvboxapp.presenter.TvArchivePresenter
import com.dalredor.megatvsapphiretvboxapp.row.ProgramGuideRowAdapter
import com.dalredor.megatvsapphiretvboxapp.tvGuideFiles.ProgramGuideFragment
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import com.dalredor.megatvsapphiretvboxapp.utils.SmartersLog

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.threeten.bp.Instant
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime
import org.threeten.bp.ZoneId
import org.threeten.bp.ZonedDateTime
import org.threeten.bp.format.DateTimeFormatter

/**
 * Implements LiveStreamsEpgInterface so TvArchivePresenter can deliver catch-up listings to this
 * fragment, and CustomKeyboardCallbackListener so the password dialog opened from
 * onScheduleClicked can report back here.
 */
class EpgFragment : ProgramGuideFragment<EPGEvent>(), LiveStreamsEpgInterface,
    CustomKeyboardCallbackListener {

    /**
     * Channels of the active category, or of favourites, in display order. The fetch methods index
     * it from offset to offset+chunkSize-1, and it is cleared and refilled only on a fresh load.
     */
    private var liveListDetailAvailable = arrayListOf<LiveStreamsDBModel>()

    /**
     * Channel-to-events result of the latest chunk. Every fetch clears it first, so it never holds
     * more than one chunk, and setupResults reads it after the IO block has finished.
     */
    private val map = LinkedHashMap<EPGChannel, List<EPGEvent>>()
    /**
     * Holds the 'only_having_epg' result before loadAndSetupEPGInAdapter copies it into map;
     * getTempMap hands out this same instance.
     */
    private val tempMap = LinkedHashMap<EPGChannel, List<EPGEvent>>()


    /**
     * Channel the user last chose to play. It is kept so that the password dialog's submit, and
     * onResume after catch-up playback, can start it again.
     */
    private var selectedLiveChannelByUser: LiveStreamsDBModel? = null
    /**
     * Row index passed to ProgramGuideChannelImpl and to the schedules in setupResults. It grows
     * by one per channel across chunks and returns to 0 only in resetOffset.
     */
    private var channelIndex: Int = 0
    /**
     * Index in liveListDetailAvailable of the next channel to turn into guide rows. It advances
     * once per channel visited, including channels that the conditional mode skips for lacking
     * EPG.
     */
    private var offset: Int = 0
    /**
     * Number of channels in liveListDetailAvailable. It is assigned only when that list is
     * non-empty, so the fetch methods also check the list itself before using the count.
     */
    private var totalCount: Int = 0
    /**
     * Becomes false once a fetch finds no channels left, finds an empty list, or throws.
     * onScheduleSelected then stops asking for more chunks until resetOffset sets it back to true.
     */
    private var isMoreEPGDataAvailable: Boolean = true

    /**
     * Created only in Firebase storage mode. onResume attaches it to the live favourites path and
     * onPause detaches it.
     */
    var liveFavoriteValueEventListener: ValueEventListener? = null
    private var sharedPrefs: SharedPreferences? = null
    private var username: String? = null
    private var password: String? = null
    /**
     * Holds 'add' or 'remove', as set by the latest favourite lookup job; the popup's favourite
     * entry branches on it when clicked.
     */
    var addOrRemoveFavorite = ""

    /**
     * Guide mode read from preferences in onCreate. 'only_having_epg' drops channels without
     * programme data; any other value shows every channel and fills the gaps with placeholder
     * events.
     */
    private var loadChannelsWithCondition = "only_having_epg"

    private var tvDownloadingSmartersEPG: TextView? = null
    /**
     * These fields link the guide as it is built. currentChannel is the channel under
     * construction, prevChannel the last one built and firstChannel the first one; prevEvent
     * (below) is the last event created. resetOffset clears none of them, so the next channel and
     * the next event link back to whatever was built last, even after a category change.
     */
    private var currentChannel: EPGChannel? = null
    private var prevChannel: EPGChannel? = null
    private var firstChannel: EPGChannel? = null
    private var prevEvent: EPGEvent? = null
    /**
     * Row most recently reported by onScheduleSelected. Because it starts at -1, the first
     * selection at any row of 0 or more counts as a change. Favourite removal and the playing-row
     * mark both use it as the current row.
     */
    private var currentlyFocusedChannelIndex = -1
    /**
     * Loaded row count reported through getTotalLoadedItems; half of it is the row position that
     * triggers the next chunk.
     */
    private var totalLoadedItemsInRecyclerview: Int = 0
    private var tvArchivePresenter: TvArchivePresenter? = null
    /**
     * Row index above which shouldResetFocusToTop returns true.
     */
    private var resetFocusToTopRangeStart = 12
    private var tableLayout: TableLayout? = null
    private var empty_epg: TextView? = null
    private var progressBar: ProgressBar? = null
    private var popupWindowEPG: PopupWindow? = null
    /**
     * Day last requested through requestingProgramGuideFor. Chunk loads reuse it, and no chunk
     * loads happen while it is null.
     */
    private var finalSelectedLocalDate: LocalDate? = null
    /**
     * Firebase root path resolved in onCreate; the favourites listener path in onPause and
     * onResume starts from it.
     */
    private var rootNode = ""
    private var popupWindow: PopupWindow? = null
    /**
     * Set in userChangedCategory for 'custom' and favourites categories. When it is true, playing
     * a live programme first checks whether the channel is adult content.
     */
    private var shouldCheckAdultContentStatus = false
    /**
     * Job of the latest favourite-status lookup. Each new lookup cancels it first, so an older
     * lookup cannot write its result after a newer one has started.
     */
    private var favJob: Job? = null
    private var favoriteListenerJob: Job? = null
    /**
     * Heart icon in the detail panel, looked up again on each selection and changed by
     * updateFavoriteIcon.
     */
    private var favIcon: ImageView? = null

    var tv_add_to_fav: TextView? = null
    private var tv_view_epg: TextView? = null
    private var iv_add_to_fav: ImageView? = null
    private var iv_view_epg: ImageView? = null
    private var tv_watch_now: TextView? = null
    private var iv_watch_now: ImageView? = null
    /**
     * Loader shown while catch-up listings are fetched. It is dismissed by the presenter callbacks
     * and at the end of liveStreamsEpgNew.
     */
    private var progressDialog: CustomDialogProgressLoader? = null

    /**
     * Loading dialog built from custom_progress_loader. The message replaces the layout's text
     * only when it is non-empty; otherwise the layout's own text stays.
     */
    class CustomDialogProgressLoader(c: Activity, val message: String) :
        Dialog(c) {
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.custom_progress_loader)
            val tvMessage: TextView = findViewById(R.id.progress_message)

            if (message.isNotEmpty() || message != "") {
                tvMessage.text = message
            }
        }
    }

    /**
     * Reads settings and arguments before the guide loads: the guide mode, the Firebase root and
     * favourites listener, the stored credentials for archive requests, and the selectable past
     * and future day counts. It also resets the static selected row, the first-load flag and the
     * shared chunk size, then copies the category that newInstance put into the arguments.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        sharedPrefs = context?.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE)
        // When preferences are unavailable the mode becomes an empty string, and
        // loadAndSetupEPGInAdapter then takes the all-channels path.
        loadChannelsWithCondition = sharedPrefs?.getString(
            AppConst.LOGIN_PREF_EPG_TIMELINE_OPTION,
            AppConst.Default_EPG_TIMELINE_OPTION
        ) ?: ""

        // The listener is built only in Firebase mode; in every other mode
        // liveFavoriteValueEventListener stays null.
        if (Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_FIREBASE) {
            try {
                rootNode =
                    Common.getFirebaseRootNodeAddress(
                        context,
                        AppConst.useMD5forFirebaseEncryption
                    )
                // A failure while resolving the root node skips listener creation, because the
                // exception leaves the try before this call.
                initializeLiveFirebaseFavoriteListener()
            } catch (e: Exception) {
            }
        }

        // These credentials are forwarded to TvArchivePresenter when a past programme is opened.
        username = sharedPrefs?.getString(AppConst.LOGIN_PREF_USERNAME, "")
        password = sharedPrefs?.getString(AppConst.LOGIN_PREF_PASSWORD, "")

        setHamburgerIconFocusable(false)
        setCategoriesBoxFocusable(true)
        try {
            // A null setting falls back to the AppConst default. A non-numeric setting makes toInt
            // throw, and the catch leaves the values that were already in place.
            if (context != null) {
                SELECTABLE_DAYS_IN_PAST =
                    Common.getEPGPastDays(context)?.toInt()
                        ?: AppConst.DEFAULT_EPG_PAST_DAYS

                SELECTABLE_DAYS_IN_FUTURE =
                    Common.getEPGFutureDays(context)?.toInt()
                        ?: AppConst.DEFAULT_EPG_FUTURE_DAYS
            }
        } catch (_: Exception) {
        }
        // -1 means that no row is marked as the playing channel.
        ProgramGuideRowAdapter.selectedChannelIndex = -1
        AppConst.tVGuideLoadedFirstTime = true
        try {

            // Common.chunkSize is shared and shrinks for the last chunk, so each new guide starts
            // again from the default size.
            Common.chunkSize = AppConst.CHUNK_SIZE_DEFAULT
            val bundle = this.arguments
            if (bundle != null) {
                // Empty or missing arguments keep whatever category the base class already holds.
                if (bundle.getString("SELECTED_CATEGORY_ID").isNullOrEmpty()
                        .not()
                )
                    getActiveLiveStreamCategoryId = bundle.getString("SELECTED_CATEGORY_ID")!!

                if (bundle.getString("SELECTED_CATEGORY_NAME").isNullOrEmpty().not()
                )
                    getActiveLiveStreamCategoryName = bundle.getString("SELECTED_CATEGORY_NAME")!!
            }
        } catch (_: Exception) {
        }
        // The presenter reports back to this fragment through the interface callbacks below:
        // onFailed, onFinish and liveStreamsEpgNew.
        tvArchivePresenter = TvArchivePresenter(requireContext(), this)

    }

    /**
     * Shows the filled heart for a favourite. Otherwise it shows the outline heart, light in night
     * mode and black in day mode. It does nothing while favIcon is still null.
     */
    private fun updateFavoriteIcon(isFav: Boolean) {
        if (isFav) {
            try {
                favIcon?.setImageDrawable(
                    ResourcesCompat.getDrawable(
                        context?.resources!!,
                        R.drawable.add_to_fav_heart,
                        null
                    )
                )
            } catch (e: Exception) {
            }
        } else {
            try {
                if (Common.getNightMode(context)) {
                    favIcon?.setImageDrawable(
                        ResourcesCompat.getDrawable(
                            context?.resources!!,
                            R.drawable.icon_heart_livetv_favorite,
                            null
                        )
                    )
                } else {
                    favIcon?.setImageDrawable(
                        ResourcesCompat.getDrawable(
                            context?.resources!!,
                            R.drawable.icon_heart_livetv_favorite_black,
                            null
                        )
                    )
                }
            } catch (_: Exception) {
            }

        }
    }

    /**
     * Builds the listener for the live favourites node. Children whose value is a Long carry the
     * epoch-seconds timestamp written by addFavoriteIntoFirebaseRealtimeDatabase; other keys are
     * collected in arrival order. All keys are resolved to stream rows on IO, and then they
     * replace AppConst.liveFavouritesList.
     */
    private fun initializeLiveFirebaseFavoriteListener() {
        liveFavoriteValueEventListener = object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                try {
                    if (dataSnapshot.exists()) {
                        val list = ArrayList<String?>()
                        val unknownStreamIDs = HashMap<String?, Long>()

                        for (postSnapshot in dataSnapshot.children) {
                            // A key without a timestamp is added only once, even if it repeats.
                            if (postSnapshot.value != null && postSnapshot.value is Long) {
                                unknownStreamIDs[postSnapshot.key] = postSnapshot.value as Long
                            } else {
                                if (!list.contains(postSnapshot.key)) {
                                    list.add(postSnapshot.key)
                                }
                            }
                        }

                        // Example: untimed key A and timed keys B=100 and C=300 give [A, B, C]
                        // after sorting and [C, B, A] after reversing. The newest favourite comes
                        // first and untimed keys move to the end. With no timed keys, the list
                        // keeps its arrival order.
                        if (unknownStreamIDs.isNotEmpty()) {
                            val favouritesOrderedByAddedTime =
                                unknownStreamIDs.toList().sortedBy { (_, value) -> value }.toMap()
                            for ((key, _) in favouritesOrderedByAddedTime) {
                                list.add(key)
                            }
                            list.reverse()
                        }

                        // The lookup runs on IO, and the shared list is cleared and refilled only
                        // after it returns.
                        lifecycleScope.launch(Dispatchers.Main) {
                            val favourites = withContext(Dispatchers.IO) {
                                Common.getLiveFavouritesList(list, true)
                            }
                            AppConst.liveFavouritesList.clear()
                            AppConst.liveFavouritesList.addAll(favourites)
                        }
                    } else {
                        // With no favourites node, the list empties. If the favourites category is
                        // open, the guide switches to the no-guide error state.
                        AppConst.liveFavouritesList.clear()
                        if (getActiveLiveStreamCategoryId == "-1") {
                            setState(
                                State.Error(
                                    getString(
                                        R.string.no_tv_guide_available
                                    )
                                )
                            )
                        }
                    }
                } catch (_: Exception) {
                }
            }

            override fun onCancelled(error: DatabaseError) {}
        }
    }

    /**
     * Detaches the favourites listener from the same path that onResume attached it to. Outside
     * Firebase mode the listener is null, so the !! throws and the catch lets the pause continue.
     */
    override fun onPause() {
        try {
            val query: Query? =
                (context as TVGuideActivity).ref?.child(rootNode)?.child(AppConst.PARENT_PATH_FAV)
                    ?.child(AppConst.CHILD_PATH_LIVE)
            if (query != null) {
                query.removeEventListener(liveFavoriteValueEventListener!!)
            }
        } catch (_: Exception) {
        }
        super.onPause()
    }

    /**
     * Reattaches the favourites listener. It then restarts the stored live channel if
     * liveStreamsEpgNew set shouldResumePlayback before starting a catch-up stream.
     */
    override fun onResume() {
        try {
            val query: Query? =
                (context as TVGuideActivity).ref?.child(rootNode)?.child(AppConst.PARENT_PATH_FAV)
                    ?.child(AppConst.CHILD_PATH_LIVE)
            if (query != null) {
                query.addValueEventListener(liveFavoriteValueEventListener!!)
            }
        } catch (_: Exception) {
        }

        if (shouldResumePlayback == "true" && currentProgramStreamID.isNotEmpty()) {

            // Both values are cleared first, so the stored channel restarts only once.
            shouldResumePlayback = "false"
            currentProgramStreamID = ""
            handleLiveChannelClick(selectedLiveChannelByUser)
        }
        super.onResume()
    }

    /**
     * A presenter failure only dismisses the loader; no message is shown from here.
     */
    override fun onFailed(errorMessage: String?) {
        try {
            dismissProgressLoader()
        } catch (_: Exception) {
        }
    }

    override fun onFinish() {
        try {
            dismissProgressLoader()
        } catch (_: Exception) {
        }
    }

    override fun isTopMenuVisible(): Boolean {

        return false
    }

    override fun atStart() {

    }

    /**
     * Writes streamID → current epoch seconds under the live favourites node; the listener later
     * orders favourites by these values. The root path is resolved again here and stays empty if
     * resolution throws. The completion callback does not read its arguments, and it shows the
     * toast and the filled heart.
     */
    private fun addFavoriteIntoFirebaseRealtimeDatabase(currentStreamID: String) {
        var rootNode = ""
        try {
            rootNode = Common.getFirebaseRootNodeAddress(
                context,
                AppConst.useMD5forFirebaseEncryption
            )
        } catch (_: Exception) {
        }
        try {
            val ref = (context as TVGuideActivity).ref
            val query: DatabaseReference? =
                ref?.child(rootNode)?.child(AppConst.PARENT_PATH_FAV)?.child(
                    AppConst.CHILD_PATH_LIVE
                )

            val childUpdates: MutableMap<String, Any> = HashMap()
            // Example: 1,700,000,000,123 ms becomes 1,700,000,000 s after integer division.
            childUpdates[currentStreamID] = System.currentTimeMillis() / 1000
            query!!.updateChildren(
                childUpdates
            ) { _, _ ->
                Common.showToast(
                    context,
                    getString(R.string.added_to_favorites)
                )
                updateFavoriteIcon(true)
            }
        } catch (_: Exception) {
        }
    }

    /**
     * Removes the stream's child from the live favourites node. On completion, in the favourites
     * category, the focused row leaves the guide; in other categories only the heart returns to
     * the outline icon.
     */
    private fun deleteFavoriteFromFirebaseRealtimeDatabase(currentStreamID: String) {
        var rootNode = ""
        try {
            rootNode = Common.getFirebaseRootNodeAddress(
                context,
                AppConst.useMD5forFirebaseEncryption
            )
        } catch (_: Exception) {
        }

        try {
            val query: DatabaseReference? =
                (context as TVGuideActivity).ref?.child(rootNode)
                    ?.child(AppConst.PARENT_PATH_FAV)?.child(
                        AppConst.CHILD_PATH_LIVE
                    )?.child(currentStreamID)
            query!!.removeValue { _, _ ->

                try {
                    // "-1" is the favourites category, so the unfavourited channel leaves the guide
                    if (getActiveLiveStreamCategoryId == "-1") {
                        if (programGuideGrid != null) {
                            if (programGuideGrid.adapter != null) {
                                if (programGuideGrid.adapter is ProgramGuideRowAdapter) {
                                    // The id is read from channels before removeAt, so removing
                                    // the channel first would look up the next channel's id. The
                                    // manager's map, its channel list and the adapter are changed
                                    // at the same index so that they stay aligned.
                                    programGuideManager.channelEntriesMap.remove(
                                        programGuideManager.channels[currentlyFocusedChannelIndex].id
                                    )
                                    programGuideManager.channels.removeAt(
                                        currentlyFocusedChannelIndex
                                    )
                                    (programGuideGrid.adapter as? ProgramGuideRowAdapter)?.removeProgramAt(
                                        currentlyFocusedChannelIndex
                                    )
                                }
                            }
                        }
                    } else {
                        // Outside the favourites category the row stays, and only the detail heart
                        // changes.
                        updateFavoriteIcon(false)
                    }
                    Common.showToast(
                        context,
                        getString(R.string.removed_from_favorites)
                    )
                } catch (_: Exception) {
                }
            }
        } catch (_: Exception) {
        }
    }

    /**
     * Opens a full-screen options popup for the long-pressed channel, with a favourite toggle,
     * play or full screen, and the full EPG. It is focusable but not touchable, so D-pad keys
     * drive it. streamIcon must be non-null: otherwise the !! below throws into the catch in
     * onScheduleLongHoldPressed and no popup appears.
     */
    private fun showAddToFavPopup(liveStreamsDBModel: LiveStreamsDBModel) {
        val popupView = LayoutInflater.from(context).inflate(R.layout.popup_tv_guide_options, null)

        popupWindow = PopupWindow(context)
        popupWindow!!.contentView = popupView
        popupWindow?.animationStyle = R.style.Animation
        val width = WindowManager.LayoutParams.MATCH_PARENT
        val height = WindowManager.LayoutParams.MATCH_PARENT
        popupWindow?.width = width
        popupWindow?.height = height
        popupWindow?.isTouchable = false
        popupWindow?.isFocusable = true


        val cl_add_to_fav = popupView.findViewById<ConstraintLayout>(R.id.cl_add_to_fav)
        val cl_watch_now = popupView.findViewById<ConstraintLayout>(R.id.cl_watch_now)
        val cl_view_epg = popupView.findViewById<ConstraintLayout>(R.id.cl_view_epg)
        val cl_remove_continue_watching = popupView.findViewById<ConstraintLayout>(
            R.id.cl_remove_continue_watching
        )
        val shadowTop = popupView.findViewById<View>(
            R.id.shadow_top
        )
        tv_add_to_fav = popupView.findViewById<TextView>(R.id.tv_add_to_fav)
        tv_view_epg =
            popupView.findViewById<TextView>(R.id.tv_view_epg)
        tv_watch_now =
            popupView.findViewById<TextView>(R.id.tv_watch_now)
        iv_add_to_fav =
            popupView.findViewById<ImageView>(R.id.iv_add_to_fav)
        iv_view_epg =
            popupView.findViewById<ImageView>(R.id.iv_view_epg)
        iv_watch_now =
            popupView.findViewById<ImageView>(R.id.iv_watch_now)
        val posterImageView = popupView.findViewById<ImageView>(
            R.id.iv_poster
        )
        val tvChannelName =
            popupView.findViewById<TextView>(R.id.tv_channel_name)
        val tvChannelNameSecondary =
            popupView.findViewById<TextView>(R.id.tv_channel_name_secondary)


        // One listener instance serves all four entries. It tints only the favourite and EPG
        // entries, and it scales all four.
        val focusChangeListener = OnFocusChangeAccountListenerPopup()
        cl_add_to_fav.onFocusChangeListener = focusChangeListener
        cl_watch_now.onFocusChangeListener = focusChangeListener
        cl_view_epg.onFocusChangeListener = focusChangeListener
        cl_remove_continue_watching.onFocusChangeListener = focusChangeListener

        // If this channel is already playing, the play entry offers full screen instead.
        if (liveStreamsDBModel.streamId == currentlyPlayingChannelStreamID) {
            tv_watch_now?.text = getString(R.string.full_screen)
        } else {
            tv_watch_now?.text = getString(R.string.nav_play)
        }

        tvChannelName.text = liveStreamsDBModel.name
        val posterURL = liveStreamsDBModel.streamIcon!!
        shadowTop.visibility = View.GONE

        // The secondary name label appears only when the poster fails to load, so the channel
        // stays identifiable without an image.
        try {
            val imageLoader = Coil.imageLoader(posterImageView.context)
            val request = ImageRequest.Builder(posterImageView.context)
                .data(posterURL)
                .target(posterImageView)
                .placeholder(R.drawable.bg_poster_loading_failed)
                .error(R.drawable.bg_poster_loading_failed)
                .fallback(R.drawable.bg_poster_loading_failed)
                .scale(Scale.FILL)
                .crossfade(750)
                .allowHardware(false)
                .allowConversionToBitmap(true)
                .listener(object : ImageRequest.Listener {
                    override fun onError(request: ImageRequest, result: ErrorResult) {
                        tvChannelNameSecondary.visibility = View.VISIBLE
                    }

                    override fun onSuccess(request: ImageRequest, result: SuccessResult) {
                        tvChannelNameSecondary.visibility = View.GONE
                    }
                })
                .build()
            imageLoader.enqueue(request)
        } catch (_: Exception) {
        }

        try {
            // Cancels any lookup still running from onScheduleSelected or from an earlier popup,
            // so only this lookup sets addOrRemoveFavorite.
            favJob?.cancelChildren()
            favJob?.cancel()
        } catch (_: Exception) {
        }
        try {
            var favouriteStatus = ""
            // Decides whether the favourite option adds or removes the channel
            favJob = lifecycleScope.launch(Dispatchers.Main) {
                // In Firebase mode the in-memory favourites list is checked. Otherwise the answer
                // depends on whether the repository has a row for this category and stream.
                favouriteStatus = withContext(Dispatchers.IO) {
                    val isFavourite =
                        if (Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_FIREBASE) {
                            AppConst.liveFavouritesList.any { it?.streamId == liveStreamsDBModel.streamId }
                        } else {
                            Common.repo?.getLiveStreamFavouriteRow(
                                liveStreamsDBModel.categoryId,
                                liveStreamsDBModel.streamId.toString()
                            ) != null
                        }
                    if (isFavourite) "remove" else "add"
                }
                // This assignment and the label update happen on the main thread after the IO
                // lookup; until then the label keeps the layout's default text.
                addOrRemoveFavorite = favouriteStatus
                if (favouriteStatus == "remove") {
                    tv_add_to_fav?.text = getString(R.string.delete_from_fav)
                } else {
                    tv_add_to_fav?.text = getString(R.string.add_to_fav)
                }
            }
        } catch (_: Exception) {
        }


        // Branches on addOrRemoveFavorite as it stands at click time. Before this popup's lookup
        // finishes, it still holds the value from the previous selection.
        cl_add_to_fav.setOnClickListener {
            if (addOrRemoveFavorite == "remove") {
                if (Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_FIREBASE) {
                    deleteFavoriteFromFirebaseRealtimeDatabase(liveStreamsDBModel.streamId.toString())
                } else {
                    // Local mode deletes in the same step and then updates the grid exactly as the
                    // Firebase completion callback does.
                    Common.repo?.deleteFavourite(
                        liveStreamsDBModel.streamId.toString(),
                        Common.getUserID(requireContext())
                    )
                    try {
                        if (getActiveLiveStreamCategoryId == "-1") {
                            if (programGuideGrid != null && programGuideGrid.adapter != null && programGuideGrid.adapter is ProgramGuideRowAdapter) {
                                // Same order as in the Firebase path: read the id, then remove the
                                // entry from the map, the channel list and the adapter at the
                                // focused index.
                                programGuideManager.channelEntriesMap.remove(programGuideManager.channels[currentlyFocusedChannelIndex].id)
                                programGuideManager.channels.removeAt(
                                    currentlyFocusedChannelIndex
                                )
                                (programGuideGrid.adapter as? ProgramGuideRowAdapter)?.removeProgramAt(
                                    currentlyFocusedChannelIndex
                                )
                            }
                        } else {
                            updateFavoriteIcon(false)
                        }
                        Common.showToast(
                            context,
                            getString(R.string.removed_from_favorites)
                        )
                    } catch (_: Exception) {
                    }
                }
            } else {
                if (Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_FIREBASE) {
                    addFavoriteIntoFirebaseRealtimeDatabase(liveStreamsDBModel.streamId.toString())
                } else {
                    // Builds the favourite row from the channel model. The stream type goes both
                    // into the row and, separately, to the repository call.
                    val favouriteDBModel = FavouriteDBModel()
                    favouriteDBModel.categoryID = liveStreamsDBModel.categoryId
                    favouriteDBModel.streamID = liveStreamsDBModel.streamId
                    favouriteDBModel.num = liveStreamsDBModel.num
                    favouriteDBModel.name = liveStreamsDBModel.name
                    favouriteDBModel.type = liveStreamsDBModel.streamType
                    favouriteDBModel.userID = Common.getUserID(requireContext())
                    Common.repo?.addToFavourite(favouriteDBModel, liveStreamsDBModel.streamType)
                    Common.showToast(
                        context, getString(R.string.added_to_favorites)
                    )
                    updateFavoriteIcon(true)
                }
            }
            // The popup closes after either branch, whether the change is immediate (local) or
            // still waiting for Firebase.
            popupWindow?.dismiss()
        }

        // Plays through the same path as a click on the grid, using the last selected schedule. If
        // nothing has been selected, the !! throws before dismiss and the popup stays open.
        cl_watch_now.setOnClickListener {
            try {
                onScheduleClicked(currentlySelectedSchedule!!)
                popupWindow?.dismiss()
            } catch (_: Exception) {
            }
        }

        cl_view_epg.setOnClickListener {
            // The table is looked up by the channel's EPG id, not its stream id.
            showFullEPGDialog(
                liveStreamsDBModel.name,
                liveStreamsDBModel.epgChannelId
            )
            popupWindow?.dismiss()
        }

        popupWindow?.setBackgroundDrawable(null)
        popupWindow?.showAtLocation(
            popupView,
            Gravity.CENTER,
            0,
            0
        )

    }

    /**
     * Shows a full-screen table of every stored programme for one EPG channel id, filled in once
     * the IO lookup returns. The header row is not focusable and the programme rows are, so D-pad
     * movement skips the header. When the lookup returns nothing, epgNotAvailable shows the empty
     * message instead.
     */
    private fun showFullEPGDialog(channelName: String?, currentEpgChannelID: String?) {

        val popupView =
            LayoutInflater.from(context).inflate(R.layout.dialog_full_view_epg_tv, null)

        popupWindowEPG = PopupWindow(context)
        popupWindowEPG!!.contentView = popupView
        popupWindowEPG?.animationStyle = R.style.Animation
        val width = WindowManager.LayoutParams.MATCH_PARENT
        val height = WindowManager.LayoutParams.MATCH_PARENT
        popupWindowEPG?.width = width
        popupWindowEPG?.height = height
        popupWindowEPG?.isTouchable = false
        popupWindowEPG?.isFocusable = true


        empty_epg = popupView.findViewById(R.id.empty_epg)
        progressBar = popupView.findViewById(R.id.progress_bar)
        tableLayout = popupView.findViewById(R.id.table_layout)
        val tvChannelName = popupView.findViewById<TextView>(R.id.channel_name)
        tvDownloadingSmartersEPG = popupView.findViewById(R.id.tv_downloading_smarters_epg)
        tvDownloadingSmartersEPG?.visibility = View.GONE

        tvChannelName.text = channelName
        progressBar?.visibility = View.VISIBLE

        empty_epg?.visibility = View.GONE

        lifecycleScope.launch(Dispatchers.Main) {
            var epgList: ArrayList<XMLTVProgrammePojo>? = null
            // String flag set inside the IO block; it is 'true' only when the list has entries.
            var isEPGAvailable = "false"
            progressBar?.visibility = View.VISIBLE
            withContext(Dispatchers.IO) {
                epgList = Common.repo?.getEPG(currentEpgChannelID)
                isEPGAvailable = if (epgList.isNullOrEmpty()) "false" else "true"
            }

            if (isEPGAvailable == "true" && !epgList.isNullOrEmpty()) {
                // US-locale 12-hour pattern with AM or PM, so times read like '02:05 PM' after the
                // date.
                val format = SimpleDateFormat("yyyy-MM-dd hh:mm a", Locale.US)
                if (!epgList.isNullOrEmpty()) {
                    val color = Common.getColorAccordingToTheme(
                        context, R.attr.tv_guide_text_color
                    )

                    val headerRow = TableRow(context)
                    headerRow.isFocusable = false
                    headerRow.isFocusableInTouchMode = false
                    for (headerTitle in listOf(
                        R.string.start_time,
                        R.string.end_time,
                        R.string.title,
                        R.string.description
                    )) {
                        val headerCell = TextView(context)
                        headerCell.text = context?.getString(headerTitle)?.uppercase()
                        headerCell.setBackgroundResource(R.drawable.shape_full_view_epg_title_bar)
                        headerCell.textSize = 17f
                        headerCell.setTypeface(null, Typeface.BOLD)
                        headerCell.gravity = Gravity.START or Gravity.CENTER_VERTICAL
                        headerCell.setPadding(25, 20, 25, 20)
                        headerCell.setTextColor(color)
                        headerRow.addView(headerCell)
                    }
                    tableLayout?.addView(headerRow)

                    for (i in epgList?.indices!!) {
                        val start = epgList?.get(i)?.start
                        val stop = epgList?.get(i)?.stop
                        // When conversion fails, the timestamps stay 0 and the texts stay empty,
                        // so the row still appears with blank time cells.
                        var startTimeStamp = 0L
                        var stopTimeStamp = 0L
                        var startTimeFormatted = ""
                        var stopTimeFormatted = ""
                        try {
                            startTimeStamp = Common.epgTimeConverter(start, context)
                            stopTimeStamp = Common.epgTimeConverter(stop, context)
                            startTimeFormatted = format.format(startTimeStamp)
                            stopTimeFormatted = format.format(stopTimeStamp)
                        } catch (_: Exception) {
                        }
                        val title = epgList?.get(i)?.title
                        // Newlines in descriptions become '. ' so each description cell shows
                        // continuous text.
                        val desc = epgList?.get(i)?.desc?.replace("\n", ". ")

                        val row = TableRow(context)
                        row.isFocusable = true
                        row.isFocusableInTouchMode = true
                        row.setGravity(Gravity.CENTER)
                        // Highlights a programme that Common.isEventVisible accepts, which is the
                        // same check onScheduleClicked uses to choose live playback.
                        if (Common.isEventVisible(startTimeStamp, stopTimeStamp, context)) {
                            row.setBackgroundResource(R.drawable.selector_new_table_row_currently_ongoing_program)
                        } else {
                            row.setBackgroundResource(R.drawable.selector_new_table_row)
                        }

                        // Four cells per row, in header order: start, end, title, description.
                        for (cellText in listOf(startTimeFormatted, stopTimeFormatted, title, desc)) {
                            val cellLayout = LinearLayout(context)
                            cellLayout.setGravity(Gravity.START or Gravity.CENTER_VERTICAL)
                            cellLayout.orientation = LinearLayout.HORIZONTAL
                            cellLayout.setBackgroundResource(R.drawable.shape_table_row_unfocused)
                            val cell = TextView(context)
                            cell.text = cellText
                            cell.textSize = 16f
                            cell.gravity = Gravity.START or Gravity.CENTER_VERTICAL
                            cell.setPadding(25, 20, 25, 20)
                            cell.setTextColor(color)
                            cellLayout.addView(cell)
                            row.addView(cellLayout)
                        }
                        tableLayout?.addView(row)
                    }

                    tableLayout?.visibility = View.VISIBLE
                    empty_epg?.visibility = View.GONE
                    try {
                        // Focus the first programme row below the header
                        if (tableLayout != null && (tableLayout?.childCount ?: 0) != 0 && tableLayout?.getChildAt(1) != null) {
                            tableLayout?.getChildAt(1)?.requestFocus()
                        }
                    } catch (_: Exception) {
                    }
                } else {
                    tableLayout?.visibility = View.GONE
                    empty_epg?.visibility = View.VISIBLE
                }
                progressBar?.visibility = View.GONE
            } else {
                // An empty or null result hides the spinner and the table and shows the empty
                // text.
                epgNotAvailable()
            }
        }

        popupWindowEPG?.setBackgroundDrawable(null)
        popupWindowEPG?.showAtLocation(
            popupView,
            Gravity.CENTER,
            0,
            0
        )

    }

    override fun onCancelButtonPressed() {


    }

    /**
     * Runs when the password dialog is submitted, and plays the channel that onScheduleClicked
     * stored in selectedLiveChannelByUser before it opened the dialog.
     */
    override fun onSubmitButtonPressed() {
        handleLiveChannelClick(selectedLiveChannelByUser)
    }

    private fun showNoProgramInformationToast() {
        try {
            Common.showToast(
                requireContext(),
                context!!.resources.getString(R.string.no_program_info)
            )
        } catch (e: Exception) {
        }
    }

    /**
     * Decides what a click on a programme does. A programme accepted by Common.isEventVisible
     * marks the focused row and plays its channel, after a password check when
     * shouldCheckAdultContentStatus is set. A programme that has already started, on a channel
     * with tvArchive '1' in API mode, requests catch-up listings while a loader is shown.
     * Unresolved channels (empty streamId), zero timestamps and future programmes do nothing.
     */
    override fun onScheduleClicked(programGuideSchedule: ProgramGuideSchedule<EPGEvent>) {

        try {
            // Returns an empty model when the stream row cannot be found; the streamId check below
            // then stops the click.
            val liveStreamsDBModel = getCurrentlySelectedLiveChannelInfo(programGuideSchedule)
            val program = programGuideSchedule.program

            if (!liveStreamsDBModel.streamId.isNullOrEmpty() && program != null) {
                val startTimeStamp = program.start
                val stopTimeStamp = program.end

                if (startTimeStamp != 0L && stopTimeStamp != 0L) {

                    if (Common.isEventVisible(startTimeStamp, stopTimeStamp, requireContext())) {

                        // The adapter redraws every row so that the playing-channel mark moves to
                        // this row.
                        ProgramGuideRowAdapter.selectedChannelIndex = currentlyFocusedChannelIndex
                        if (programGuideGrid != null) {
                            if (programGuideGrid.adapter != null) {
                                if (programGuideGrid.adapter is ProgramGuideRowAdapter) {
                                    (programGuideGrid.adapter as? ProgramGuideRowAdapter)?.notifyDataSetChanged()
                                }
                            }
                        }

                        selectedLiveChannelByUser = liveStreamsDBModel

                        if (shouldCheckAdultContentStatus) {
                            // 'custom' categories are checked by customSid, and all others by
                            // categoryId.
                            if (if (liveStreamsDBModel.categoryId != null && liveStreamsDBModel.categoryId!!.contains(
                                    "custom"
                                )
                            ) Common.isAdultContent(
                                liveStreamsDBModel.customSid
                            ) else Common.isAdultContent(
                                liveStreamsDBModel.categoryId
                            )
                            ) {
                                Common.showPasswordDialog(
                                    context, this,
                                    lifecycleScope
                                )
                            } else {
                                handleLiveChannelClick(liveStreamsDBModel)
                            }

                        } else {
                            handleLiveChannelClick(liveStreamsDBModel)
                        }
                    } else {
                        // program.start is in milliseconds, so it is divided by 1000 to compare
                        // with epoch seconds. For example, 1,700,000,000,500 ms becomes
                        // 1,700,000,000 s.
                        val currentDate = System.currentTimeMillis() / 1000
                        // Past programmes can only be played from the archive
                        if (startTimeStamp / 1000 <= currentDate && !TextUtils.isEmpty(
                                liveStreamsDBModel.tvArchive
                            ) && (liveStreamsDBModel.tvArchive == "1")
                        ) {
                            // Only the API app type asks the presenter; in other types a past
                            // programme click does nothing.
                            if (Common.getCurrentAPPType(requireContext()) == AppConst.TYPE_API) {
                                if (context != null && context is TVGuideActivity) {
                                    showProgressLoader(
                                        context as TVGuideActivity, getString(
                                            R.string.please_wait
                                        )
                                    )
                                }

                                val parseIntZero =
                                    Common.parseIntZero(liveStreamsDBModel.streamId ?: "")

                                // The start and stop timestamps are passed through so that
                                // liveStreamsEpgNew can match the chosen programme among the
                                // returned listings.
                                tvArchivePresenter?.getTvArchiveNew(
                                    username,
                                    password,
                                    "",
                                    parseIntZero,
                                    liveStreamsDBModel.num,
                                    liveStreamsDBModel.name,
                                    liveStreamsDBModel.epgChannelId,
                                    liveStreamsDBModel.streamIcon,
                                    liveStreamsDBModel.categoryId,
                                    liveStreamsDBModel.url,
                                    liveStreamsDBModel.categoryId,
                                    liveStreamsDBModel.tvArchive,
                                    liveStreamsDBModel.tvArchiveDuration,
                                    "",
                                    "",
                                    "",
                                    startTimeStamp,
                                    stopTimeStamp
                                )
                            }
                        }
                    }

                }
            }
        } catch (e: Exception) {
        }
    }


    /**
     * A long press opens the options popup for the resolved channel; channels that cannot be
     * resolved (empty streamId) are ignored.
     */
    override fun onScheduleLongHoldPressed(programGuideSchedule: ProgramGuideSchedule<EPGEvent>) {
        try {
            val liveStreamsDBModel = getCurrentlySelectedLiveChannelInfo(
                programGuideSchedule
            )
            if (liveStreamsDBModel.streamId.isNullOrEmpty()) {
                return
            }

            showAddToFavPopup(liveStreamsDBModel)

        } catch (_: Exception) {
        }

    }

    /**
     * Resolves the stream row for a schedule. With a program, its channel's streamID is looked up
     * as 'live'; without one, the current program of the focused row supplies the id. Any failure,
     * including a null lookup result hitting the !!, returns a fresh empty LiveStreamsDBModel,
     * which callers reject by checking streamId.
     */
    private fun getCurrentlySelectedLiveChannelInfo(programGuideSchedule: ProgramGuideSchedule<EPGEvent>): LiveStreamsDBModel {
        var liveStreamsDBModel: LiveStreamsDBModel = LiveStreamsDBModel()
        try {

            if (programGuideSchedule.program != null) {
                Common.repo?.let {
                    liveStreamsDBModel = it.getSingleLiveMovieInfoFromDB(
                        programGuideSchedule.program.channel?.streamID,
                        "live"
                    )!!
                }
            } else {
                if (programGuideManager != null && programGuideManager.getChannel(
                        currentlyFocusedChannelIndex
                    ) != null
                ) {
                    val channel = programGuideManager.getChannel(
                        currentlyFocusedChannelIndex
                    )
                    val scheduleWithActualTime = programGuideManager.getCurrentProgram(
                        channel?.id
                    )
                    Common.repo?.let {
                        liveStreamsDBModel = it.getSingleLiveMovieInfoFromDB(
                            scheduleWithActualTime?.program?.channel?.streamID,
                            "live"
                        )!!
                    }
                }
            }

        } catch (_: Exception) {
        }
        return liveStreamsDBModel
    }

    /**
     * Refreshes the detail panel for the focused cell and starts a favourite-status lookup for its
     * channel. It loads the detail image when nothing is playing, and requests the next chunk when
     * the focus reaches the middle of the loaded rows.
     */
    override fun onScheduleSelected(
        programGuideSchedule: ProgramGuideSchedule<EPGEvent>?,
        position: Int
    ) {
        try {
            setHamburgerIconFocusable(false)
        } catch (e: Exception) {
        }

        try {
            var streamIDForFavIcon = ""
            var catIDForFavIcon = ""
            // Stored for the popup's play entry, which replays this schedule.
            currentlySelectedSchedule = programGuideSchedule

            val textTitle = view?.findViewById<TextView>(
                R.id.programguide_detail_title
            )
            val textMetadata = view?.findViewById<TextView>(
                R.id.programguide_detail_metadata
            )
            val textDuration = view?.findViewById<TextView>(
                R.id.programguide_detail_duration
            )
            val textDescription = view?.findViewById<TextView>(
                R.id.programguide_detail_description
            )
            favIcon = view?.findViewById<ImageView>(R.id.iv_add_to_fav)

            var imageAvailableURL = ""

            try {
                val program = programGuideSchedule?.program
                if (program != null) {
                    // These ids feed the favourite lookup below. In the branch without a program
                    // only the stream id is set, so a local-mode lookup there passes an empty
                    // category id.
                    streamIDForFavIcon = program.channel?.streamID ?: ""
                    catIDForFavIcon = program.channel?.catID ?: ""
                    textTitle?.text = program.channel?.name

                    // Program times are epoch milliseconds, shown in the device zone as 'hh:mm a'.
                    val formatter = DateTimeFormatter.ofPattern("hh:mm a")
                    val startTime = Instant.ofEpochMilli(program.start).atZone(ZoneId.systemDefault())
                    val endTime = Instant.ofEpochMilli(program.end).atZone(ZoneId.systemDefault())
                    val startTimeFormatted = formatter.format(startTime)
                    val endTimeFormatted = formatter.format(endTime)
                    textMetadata?.text = programGuideSchedule.displayTitle ?: "No Program Information"
                    textDuration?.text = getString(
                        R.string.epg_program_starts_at_to,
                        startTimeFormatted,
                        endTimeFormatted
                    )
                    textDescription?.text = program.desc
                    imageAvailableURL = program.programUrl ?: ""
                } else {
                    // Cells without a program fall back to the channel's name, id and logo from
                    // the manager at this position.
                    if (programGuideManager != null && programGuideManager.getChannel(position) != null) {
                        textTitle?.text = programGuideManager.getChannel(position)?.name
                        streamIDForFavIcon = programGuideManager.getChannel(position)?.id ?: ""
                        imageAvailableURL = programGuideManager.getChannel(position)?.imageUrl ?: ""
                    } else {
                        imageAvailableURL = ""
                    }
                    textMetadata?.text = "No Program Information"
                    textDuration?.text = ""
                    textDescription?.text = ""
                }
            } catch (_: Exception) {
                // On any failure while filling, the panel is blanked and no image is loaded.
                textTitle?.text = ""
                textDuration?.text = ""
                textMetadata?.text = ""
                textDescription?.text = ""
                imageAvailableURL = ""
            }

            try {
                favJob?.cancelChildren()
                favJob?.cancel()
            } catch (_: Exception) {
            }
            try {
                var favouriteStatus = ""
                // Refreshes the favourite icon of the selected channel
                favJob = lifecycleScope.launch(Dispatchers.Main) {
                    favouriteStatus = withContext(Dispatchers.IO) {
                        val isFavourite =
                            if (Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_FIREBASE) {
                                AppConst.liveFavouritesList.any { it?.streamId == streamIDForFavIcon }
                            } else {
                                Common.repo?.getLiveStreamFavouriteRow(
                                    catIDForFavIcon,
                                    streamIDForFavIcon
                                ) != null
                            }
                        if (isFavourite) "remove" else "add"
                    }
                    addOrRemoveFavorite = favouriteStatus
                    updateFavoriteIcon(favouriteStatus == "remove")
                }
            } catch (_: Exception) {
            }

            try {
                if (requireContext() is TVGuideActivity) {
                    // While a channel is playing, the detail image is hidden. Otherwise it is
                    // reloaded only when a URL exists, so an empty URL leaves the previous image
                    // in place.
                    if (!(requireContext() as TVGuideActivity).isChannelPlaying) {
                        if (imageAvailableURL.isNotEmpty()) {
                            binding?.programguideDetailImage?.let { detailImage ->
                                val imageLoader = Coil.imageLoader(detailImage.context)
                                val request = ImageRequest.Builder(detailImage.context)
                                    .data(imageAvailableURL)
                                    .target(detailImage)
                                    .crossfade(100)
                                    .allowHardware(false)
                                    .build()
                                imageLoader.enqueue(request)
                            }
                        }
                    } else {
                        binding?.programguideDetailImage?.visibility = View.GONE
                    }
                }
            } catch (_: Exception) {
            }

            // Acts only when the row changes, so moving along the same row never triggers a load.
            if (position != currentlyFocusedChannelIndex) {
                currentlyFocusedChannelIndex = position
                // Load the next chunk once the middle of the loaded rows is reached
                val middlePosition = totalLoadedItemsInRecyclerview / 2
                // Example: 40 loaded rows give middle 20, and reaching row 20 loads the next chunk
                // without resetting offset. With 0 loaded rows the middle is 0, which is excluded.
                if (position == middlePosition && middlePosition != 0) {
                    if (finalSelectedLocalDate != null && isMoreEPGDataAvailable) {
                        loadAndSetupEPGInAdapter(finalSelectedLocalDate!!, false)
                    }
                }
            }
        } catch (_: Exception) {
        }


    }

    fun dismissProgressLoader() {
        try {
            if (progressDialog != null && progressDialog?.isShowing == true) {
                progressDialog?.dismiss()
            }
        } catch (_: Exception) {
        }
    }

    /**
     * Replaces progressDialog with a new loader that cannot be cancelled by touch or the normal
     * back handling. Its key listener consumes every key, and only DPAD centre, back and left
     * dismiss it before a presenter callback does.
     */
    fun showProgressLoader(activity: Activity, message: String) {
        try {
            progressDialog = CustomDialogProgressLoader(activity, message)
            progressDialog!!.setCancelable(false)
            progressDialog?.setCanceledOnTouchOutside(false)
            progressDialog?.show()

            progressDialog?.setOnKeyListener(object : DialogInterface.OnKeyListener {
                override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                        try {
                            dialog?.dismiss()
                        } catch (e: Exception) {
                        }
                    }
                    // Returning true for every key stops any key from passing through the dialog
                    // while it is shown.
                    return true
                }
            })
        } catch (_: Exception) {
        }

    }

    /**
     * Builds one chunk for the all-channels mode into map. Every channel from offset to
     * offset+chunkSize-1 gets a row. That row holds real programmes from the EPG store with filler
     * events for gaps, or 50 placeholder events when the channel has no EPG id or no entries.
     * Afterwards the last channel links forward to firstChannel and firstChannel back to it,
     * closing a ring that the next chunk reopens through prevChannel.
     */
    private fun fetchEPGFromDBInChunksAllChannels(
        liveListDetailAvailable: ArrayList<LiveStreamsDBModel>,
        selectedday: LocalDate
    ) {
        try {
            map.clear()
            if (liveListDetailAvailable.isNotEmpty()) {
                if (offset < totalCount) {
                    // The last chunk shrinks the shared size. Example: 45 channels, chunk size 20,
                    // offset 40: 40+20 exceeds 45, so chunkSize becomes 5 and channels 40 to 44
                    // are built. chunkSize stays 5 until resetOffset.
                    if (offset + Common.chunkSize > totalCount) {
                        Common.chunkSize = totalCount - offset
                    }
                    for (i in offset until (offset + Common.chunkSize)) {
                        val list = arrayListOf<EPGEvent>()
                        // The channel's index is its position in the full list, not in this chunk.
                        currentChannel = EPGChannel(
                            liveListDetailAvailable[i].streamIcon ?: "",
                            liveListDetailAvailable[i].name ?: "",
                            i,
                            liveListDetailAvailable[i].streamId ?: "",
                            liveListDetailAvailable[i].num ?: "",
                            liveListDetailAvailable[i].epgChannelId ?: "",
                            liveListDetailAvailable[i].categoryId ?: "",
                            liveListDetailAvailable[i].url ?: "",
                            getActiveLiveStreamCategoryId,
                            liveListDetailAvailable[i].tvArchive ?: "",
                            liveListDetailAvailable[i].tvArchiveDuration ?: ""
                        )

                        // Nothing in this fragment clears firstChannel, so it stays the first
                        // channel ever built by this instance.
                        if (firstChannel == null) {
                            firstChannel = currentChannel!!
                        }
                        if (prevChannel != null) {
                            currentChannel?.setPreviousChannel(prevChannel!!)
                            prevChannel?.setNextChannel(currentChannel)
                        }

                        // The link to the previous channel is made before this assignment, so each
                        // channel points back to the one built just before it.
                        prevChannel = currentChannel
                        val epgChannelID = liveListDetailAvailable[i].epgChannelId ?: ""
                        val streamIcon = liveListDetailAvailable[i].streamIcon ?: ""
                        if (epgChannelID == "") {
                            // No EPG id: fill 50 two-hour placeholder events starting one day back
                            var startTimeStamp =
                                System.currentTimeMillis() - "86400000".toLong()
                            var stopTimeStamp =
                                startTimeStamp + "7200000".toLong()
                            // The 50 blocks cover 360,000,000 ms (100 hours) in total, so they
                            // reach about 76 hours past now.
                            for (k in 0..49) {
                                val event = EPGEvent(
                                    currentChannel!!,
                                    startTimeStamp,
                                    stopTimeStamp,
                                    getString(
                                        R.string.no_information
                                    ),
                                    streamIcon, ""
                                )
                                // prevEvent carries over from the previous channel, so events form
                                // one chain across channels and chunks.
                                if (prevEvent != null) {
                                    event.setPreviousEvent(prevEvent!!)
                                    prevEvent!!.setNextEvent(event)
                                }
                                prevEvent = event
                                currentChannel?.addEvent(event)
                                list.add(event)
                                startTimeStamp = stopTimeStamp
                                stopTimeStamp += "7200000".toLong()
                            }

                        } else {
                            // A channel that has an EPG id but no stored entries gets the same
                            // placeholder run.
                            val epgs = Common.repo?.getEPG(epgChannelID)
                            if (epgs == null || epgs.isEmpty()) {
                                var startTimeStamp =
                                    System.currentTimeMillis() - "86400000".toLong()
                                var stopTimeStamp =
                                    startTimeStamp + "7200000".toLong()
                                for (k in 0..49) {
                                    val event = EPGEvent(
                                        currentChannel!!,
                                        startTimeStamp,
                                        stopTimeStamp,
                                        getString(
                                            R.string.no_information
                                        ),
                                        streamIcon, ""
                                    )
                                    if (prevEvent != null) {
                                        event.setPreviousEvent(prevEvent!!)
                                        prevEvent!!.setNextEvent(event)
                                    }
                                    prevEvent = event
                                    currentChannel?.addEvent(event)
                                    list.add(event)

                                    startTimeStamp = stopTimeStamp
                                    stopTimeStamp += "7200000".toLong()
                                }

                            } else {
                                // Stop time of the previous entry, compared with each start to
                                // detect gaps.
                                var startTimeStampPrev: Long? = null

                                for (j in epgs.indices) {
                                    val title = epgs[j].title
                                    val desc = epgs[j].desc

                                    // Converted times are treated as epoch milliseconds: they are
                                    // compared with System.currentTimeMillis here and read with
                                    // Instant.ofEpochMilli in setupResults.
                                    val startTimeStamp = Common.epgTimeConverter(
                                        epgs[j].start,
                                        context
                                    )
                                    val stopTimeStamp = Common.epgTimeConverter(
                                        epgs[j].stop,
                                        context
                                    )
                                    // A contiguous entry starts exactly at the previous stop, so
                                    // it is added directly.
                                    if (startTimeStampPrev != null && startTimeStamp == startTimeStampPrev) {

                                        EPGEvent(
                                            currentChannel!!,
                                            startTimeStamp,
                                            stopTimeStamp,
                                            title ?: "",
                                            streamIcon,
                                            desc ?: ""
                                        ).let {
                                            if (prevEvent != null) {
                                                it.setPreviousEvent(prevEvent!!)
                                                prevEvent!!.setNextEvent(it)
                                            }
                                            prevEvent = it
                                            currentChannel?.addEvent(it)
                                            list.add(it)
                                        }

                                    } else if (startTimeStampPrev != null) {
                                        // Fill the gap since the previous programme
                                        EPGEvent(
                                            currentChannel!!,
                                            startTimeStampPrev,
                                            startTimeStamp,
                                            getString(
                                                R.string.no_information
                                            ),
                                            streamIcon, ""
                                        ).let {
                                            if (prevEvent != null) {
                                                it.setPreviousEvent(prevEvent!!)
                                                prevEvent!!.setNextEvent(it)
                                            }
                                            prevEvent = it

                                            currentChannel?.addEvent(it)
                                            list.add(it)
                                        }

                                        // Example: previous stop 10:00, this start 10:30 and stop
                                        // 11:00 give a 'no information' event from 10:00 to 10:30,
                                        // then the programme itself.
                                        EPGEvent(
                                            currentChannel!!,
                                            startTimeStamp,
                                            stopTimeStamp,
                                            title ?: "",
                                            streamIcon,
                                            desc ?: ""
                                        ).let {
                                            if (prevEvent != null) {
                                                it.setPreviousEvent(prevEvent!!)
                                                prevEvent!!.setNextEvent(it)
                                            }
                                            prevEvent = it
                                            currentChannel?.addEvent(it)
                                            list.add(it)
                                        }

                                    } else {
                                        // The first entry has nothing to compare against and is
                                        // added as it is.
                                        EPGEvent(
                                            currentChannel!!,
                                            startTimeStamp,
                                            stopTimeStamp,
                                            title ?: "",
                                            streamIcon,
                                            desc ?: ""
                                        ).let {
                                            if (prevEvent != null) {
                                                it.setPreviousEvent(prevEvent!!)
                                                prevEvent!!.setNextEvent(it)
                                            }
                                            prevEvent = it
                                            currentChannel!!.addEvent(it)
                                            list.add(it)
                                        }

                                    }
                                    // The next entry's start is compared against this stop, not
                                    // against this start.
                                    startTimeStampPrev = stopTimeStamp
                                    val currentDate = System.currentTimeMillis()

                                    // After the last entry, if it ended before now, a filler runs
                                    // from its stop to two hours past now so that the current time
                                    // still has a cell. Example: a last stop one hour ago gives a
                                    // three-hour filler.
                                    if (j == epgs.size - 1 && stopTimeStamp < currentDate) {
                                        val newItem =
                                            currentDate + "7200000".toLong()
                                        EPGEvent(
                                            currentChannel!!,
                                            stopTimeStamp,
                                            newItem,
                                            getString(
                                                R.string.no_information
                                            ),
                                            streamIcon, ""
                                        ).let {
                                            if (prevEvent != null) {
                                                it.setPreviousEvent(prevEvent!!)
                                                prevEvent!!.setNextEvent(it)
                                            }
                                            prevEvent = it
                                            currentChannel!!.addEvent(it)
                                            list.add(it)
                                        }

                                    }

                                    // When the first entry starts after now, a filler is added
                                    // from one day before now up to that start. It is appended to
                                    // the list after the first programme.
                                    if (j == 0 && startTimeStamp > currentDate) {
                                        val newItem =
                                            currentDate - "86400000".toLong()
                                        EPGEvent(
                                            currentChannel!!,
                                            newItem,
                                            startTimeStamp,
                                            getString(
                                                R.string.no_information
                                            ),
                                            streamIcon, ""
                                        ).let {
                                            if (prevEvent != null) {
                                                it.setPreviousEvent(prevEvent!!)
                                                prevEvent!!.setNextEvent(it)
                                            }
                                            prevEvent = it
                                            currentChannel?.addEvent(it)
                                            list.add(it)
                                        }


                                    }
                                }


                            }

                        }

                        // Every channel is stored, even one without EPG; this is what separates
                        // this mode from the conditional one.
                        map[currentChannel!!] = list
                        offset++
                    }
                    // Closes the ring: the last built channel's next is firstChannel, and
                    // firstChannel's previous is that channel. The next chunk's first channel
                    // replaces this forward link through prevChannel.setNextChannel.
                    currentChannel?.setNextChannel(firstChannel)
                    firstChannel?.setPreviousChannel(currentChannel)
                    // Stays true after the final chunk; the next call then finds offset equal to
                    // totalCount and sets it to false.
                    isMoreEPGDataAvailable = true
                } else {
                    isMoreEPGDataAvailable = false
                }
            } else {
                isMoreEPGDataAvailable = false
            }

        } catch (e: Exception) {
            isMoreEPGDataAvailable = false
        }
    }

    /**
     * Builds one chunk for 'only_having_epg' mode into a new local map, which shadows the field.
     * The field is only cleared here and is refilled from the returned map by
     * loadAndSetupEPGInAdapter. Channels without an EPG id or without entries get no row but still
     * advance offset, so a chunk can return fewer than chunkSize channels.
     */
    private fun fetchEPGFromDBInChunksWithCondition(liveListDetailAvailable: ArrayList<LiveStreamsDBModel>): LinkedHashMap<EPGChannel, List<EPGEvent>> {
        val map = LinkedHashMap<EPGChannel, List<EPGEvent>>()
        try {
            this.map.clear()
            if (liveListDetailAvailable.isNotEmpty()) {
                if (offset < totalCount) {
                    if (offset + Common.chunkSize > totalCount) {
                        Common.chunkSize = totalCount - offset
                    }
                    // The range is fixed when the loop starts, even though offset grows inside it.
                    for (i in offset until (offset + Common.chunkSize)) {
                        val list = arrayListOf<EPGEvent>()
                        currentChannel = EPGChannel(
                            liveListDetailAvailable[i]?.streamIcon ?: "",
                            liveListDetailAvailable[i]?.name ?: "",
                            i,
                            liveListDetailAvailable[i]?.streamId ?: "",
                            liveListDetailAvailable[i]?.num ?: "",
                            liveListDetailAvailable[i]?.epgChannelId ?: "",
                            liveListDetailAvailable[i]?.categoryId ?: "",
                            liveListDetailAvailable[i]?.url ?: "",
                            getActiveLiveStreamCategoryId,
                            liveListDetailAvailable[i]?.tvArchive ?: "",
                            liveListDetailAvailable[i]?.tvArchiveDuration ?: ""
                        )

                        if (firstChannel == null) {
                            firstChannel = currentChannel
                        }
                        if (prevChannel != null) {
                            currentChannel?.setPreviousChannel(prevChannel!!)
                            prevChannel?.setNextChannel(currentChannel)
                        }

                        prevChannel = currentChannel
                        val epgChannelID = liveListDetailAvailable[i].epgChannelId ?: ""
                        // Unlike the all-channels mode, no placeholders are made here, so list
                        // stays empty for such channels.
                        if (epgChannelID != "") {
                            val epgs = Common.repo?.getEPG(epgChannelID)

                            if (epgs != null && epgs.isNotEmpty()) {
                                var startTimeStampPrev: Long? = null

                                for (j in epgs.indices) {
                                    val title = epgs[j]?.title
                                    val desc = epgs[j]?.desc

                                    val startTimeStamp = Common.epgTimeConverter(
                                        epgs[j]?.start,
                                        context
                                    )
                                    val stopTimeStamp = Common.epgTimeConverter(
                                        epgs[j]?.stop,
                                        context
                                    )
                                    if (startTimeStampPrev != null && startTimeStamp == startTimeStampPrev) {

                                        EPGEvent(
                                            currentChannel!!,
                                            startTimeStamp,
                                            stopTimeStamp,
                                            title ?: "",
                                            liveListDetailAvailable[i].streamIcon ?: "",
                                            desc ?: ""
                                        ).let {
                                            if (prevEvent != null) {
                                                it.setPreviousEvent(prevEvent!!)
                                                prevEvent!!.setNextEvent(it)
                                            }
                                            prevEvent = it
                                            currentChannel?.addEvent(it)
                                            list.add(it)
                                        }

                                    } else if (startTimeStampPrev != null) {
                                        // Fill the gap since the previous programme
                                        EPGEvent(
                                            currentChannel!!,
                                            startTimeStampPrev,
                                            startTimeStamp,
                                            getString(
                                                R.string.no_information
                                            ),
                                            liveListDetailAvailable[i].streamIcon ?: "", ""
                                        ).let {
                                            if (prevEvent != null) {
                                                it.setPreviousEvent(prevEvent!!)
                                                prevEvent!!.setNextEvent(it)
                                            }
                                            prevEvent = it

                                            currentChannel?.addEvent(it)
                                            list.add(it)
                                        }

                                        EPGEvent(
                                            currentChannel!!,
                                            startTimeStamp,
                                            stopTimeStamp,
                                            title ?: "",
                                            liveListDetailAvailable[i].streamIcon ?: "",
                                            desc ?: ""
                                        ).let {
                                            if (prevEvent != null) {
                                                it.setPreviousEvent(prevEvent!!)
                                                prevEvent!!.setNextEvent(it)
                                            }
                                            prevEvent = it
                                            currentChannel?.addEvent(it)
                                            list.add(it)
                                        }

                                    } else {
                                        EPGEvent(
                                            currentChannel!!,
                                            startTimeStamp,
                                            stopTimeStamp,
                                            title ?: "",
                                            liveListDetailAvailable[i].streamIcon ?: "",
                                            desc ?: ""
                                        ).let {
                                            if (prevEvent != null) {
                                                it.setPreviousEvent(prevEvent!!)
                                                prevEvent!!.setNextEvent(it)
                                            }
                                            prevEvent = it
                                            currentChannel!!.addEvent(it)
                                            list.add(it)
                                        }

                                    }
                                    startTimeStampPrev = stopTimeStamp
                                    val currentDate = System.currentTimeMillis()

                                    if (j == epgs.size - 1 && stopTimeStamp < currentDate) {
                                        val newItem =
                                            currentDate + "7200000".toLong()
                                        EPGEvent(
                                            currentChannel!!,
                                            stopTimeStamp,
                                            newItem,
                                            getString(
                                                R.string.no_information
                                            ),
                                            liveListDetailAvailable[i].streamIcon ?: "", ""
                                        ).let {
                                            if (prevEvent != null) {
                                                it.setPreviousEvent(prevEvent!!)
                                                prevEvent!!.setNextEvent(it)
                                            }
                                            prevEvent = it
                                            currentChannel!!.addEvent(it)
                                            list.add(it)
                                        }

                                    }

                                    if (j == 0 && startTimeStamp > currentDate) {
                                        val newItem =
                                            currentDate - "86400000".toLong()
                                        EPGEvent(
                                            currentChannel!!,
                                            newItem,
                                            startTimeStamp,
                                            getString(
                                                R.string.no_information
                                            ),
                                            liveListDetailAvailable[i].streamIcon ?: "", ""
                                        ).let {
                                            if (prevEvent != null) {
                                                it.setPreviousEvent(prevEvent!!)
                                                prevEvent!!.setNextEvent(it)
                                            }
                                            prevEvent = it
                                            currentChannel?.addEvent(it)
                                            list.add(it)
                                        }


                                    }
                                }


                            }

                        }

                        // Only channels with at least one event enter the result.
                        if (list.isNotEmpty()) {
                            map[currentChannel!!] = list
                        }
                        offset++

                        if (map.size + tempMap.size == Common.chunkSize) {
                            // The map can reach chunkSize only on the last iteration, when every
                            // channel in the range produced events. The caller clears tempMap
                            // before this runs, so tempMap adds 0 to the count.
                            SmartersLog.e("offset", "last offset: $offset")
                            break
                        }
                    }
                    // Same ring closing as in the all-channels mode. currentChannel here may be a
                    // channel that was skipped for lacking EPG.
                    currentChannel?.setNextChannel(firstChannel)
                    firstChannel?.setPreviousChannel(currentChannel)
                    isMoreEPGDataAvailable = true
                } else {
                    isMoreEPGDataAvailable = false
                }
            } else {
                isMoreEPGDataAvailable = false
            }

        } catch (e: Exception) {
            isMoreEPGDataAvailable = false
        }
        return map
    }

    /**
     * Switches the EPG popup to its empty state when the lookup returns nothing.
     */
    private fun epgNotAvailable() {
        try {
            tvDownloadingSmartersEPG?.visibility = View.GONE
            progressBar?.visibility = View.GONE
            tableLayout?.visibility = View.GONE
            empty_epg?.visibility = View.VISIBLE
        } catch (_: Exception) {
        }
    }

    /**
     * Called by the base class when a day is chosen. It turns off focus-change handling through
     * the base class's static flag, stores the day for later chunk loads, and starts a fresh load
     * with the loading indicator, which also resets paging.
     */
    override fun requestingProgramGuideFor(localDate: LocalDate) {
        setHamburgerIconFocusable(false)
        setCategoriesBoxFocusable(true)
        ProgramGuideFragment.shouldListenToFocusChangeEvent = false
        finalSelectedLocalDate = localDate
        loadAndSetupEPGInAdapter(localDate, true)

    }

    override fun requestRefresh() {
        // Reloads the guide for the base class's current date; userChangedCategory sets that date
        // to today before calling this.
        requestingProgramGuideFor(currentDate)
    }

    /**
     * Fills liveListDetailAvailable for the active category. Favourites come from
     * AppConst.liveFavouritesList in Firebase mode, or from repository rows matched one by one in
     * local mode. Other categories are read from the repository, and a null result throws at the
     * !!. Favourites are appended, so callers clear the list first.
     */
    private fun loadChannelsFromDB() {
        // "-1" is the favourites category
        if (getActiveLiveStreamCategoryId == "-1") {
            if (Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_FIREBASE) {
                if (AppConst.liveFavouritesList.isNotEmpty()) {
                    for (i in AppConst.liveFavouritesList.indices) {
                        liveListDetailAvailable.add(AppConst.liveFavouritesList[i])
                    }
                }

            } else {
                if (Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_LOCAL) {
                    var favouritesDataArrayList = Common.repo?.getAllFavourites(
                        "live",
                        Common.getUserID(requireContext()),
                    )
                    // A null favourites result is treated as an empty list.
                    if (favouritesDataArrayList == null) {
                        favouritesDataArrayList = ArrayList()
                    }
                    try {
                        for (fav in favouritesDataArrayList) {
                            val liveStreamsDBModel = Common.repo?.getLiveStreamFavouriteRow(
                                fav.categoryID,
                                fav.streamID.toString()
                            )
                            // Favourites whose stream row no longer exists are skipped.
                            liveStreamsDBModel?.let { liveListDetailAvailable.add(it) }
                        }
                    } catch (_: Exception) {
                    }
                }
            }
        } else {
            // This branch replaces the list instead of appending to it.
            liveListDetailAvailable =
                Common.repo?.getAllLiveStreasWithCategoryId(
                    getActiveLiveStreamCategoryId,
                    "live",
                    false
                )!!
        }

        // An empty list leaves totalCount unchanged; the fetch methods stop on the empty list
        // before they read the count.
        if (liveListDetailAvailable.isNotEmpty()) {
            totalCount = liveListDetailAvailable.size
        }

    }

    /**
     * Loads guide data off the main thread and then publishes it. When shouldShowLoadingIndicator
     * is true this is a fresh load: paging resets and the channel list is read again. When it is
     * false, the next chunk of the existing list is built, as onScheduleSelected requests.
     * setupResults runs on the main thread after the IO block, and any exception silently skips
     * publishing.
     */
    private fun loadAndSetupEPGInAdapter(localDate: LocalDate, shouldShowLoadingIndicator: Boolean) {
        lifecycleScope.launch(Dispatchers.Main) {
            try {
                withContext(Dispatchers.IO) {
                    if (shouldShowLoadingIndicator) {
                        resetOffset()
                        liveListDetailAvailable.clear()
                        loadChannelsFromDB()
                    }
                    if (loadChannelsWithCondition == "only_having_epg") {
                        // Only channels having EPG entries are shown
                        tempMap.clear()
                        // tempMap is cleared first, so the break check inside the fetch sees only
                        // the new map's size.
                        tempMap.putAll(loadEPGFromDBWithCondition())
                        map.clear()
                        map.putAll(tempMap)
                    } else {
                        // In this mode the fetch writes straight into the map field.
                        loadEPGFromDBAllChannels(localDate)
                    }
                }
                AppConst.tVGuideLoadedFirstTime = false
                // Only a fresh load sets the content or error state; chunk loads just add data.
                setupResults(localDate, shouldShowLoadingIndicator)
            } catch (e: Exception) {
            }
        }

    }

    /**
     * Turns 'yyyy-MM-dd HH:mm:ss' into 'yyyy-MM-dd:HH-mm' for the catch-up start parameter; for
     * example, a time part of 21:05:00 becomes 21-05. Null or unparseable input returns an empty
     * string.
     */
    private fun startDateFormated(starTimeInMiliSeconds: String?): String {

        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
        val currentDate = Date(System.currentTimeMillis())

        val output = SimpleDateFormat("yyyy-MM-dd:HH-mm", Locale.US)
        var d: Date = Date()
        val startTime = starTimeInMiliSeconds ?: ""


        return try {
            d = sdf.parse(startTime)!!
            output.format(d)
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }


    }

    /**
     * Returns the whole minutes between two 'yyyy-MM-dd HH:mm:ss' strings, truncating any
     * remainder. Example: 10:00:00 to 11:30:45 is 5,445,000 ms, which is 5,445 s, so 90 minutes.
     * When parsing fails, diff is -1, and integer division turns that into 0 minutes.
     */
    private fun datediffernce(starTimeInMiliSeconds: String?, endTimeInMiliSeconds: String?): Long {

        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
        val currentDate = Date(System.currentTimeMillis())

        val output = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        var d1: Date = Date()

        var d2: Date = Date()
        val stopTime = endTimeInMiliSeconds ?: ""

        val diff = try {
            d2 = sdf.parse(stopTime)!!
            d1 = sdf.parse(starTimeInMiliSeconds ?: "")!!
            d2.time - d1.time
        } catch (e: Exception) {
            e.printStackTrace()
            -1L
        }

        val diffSeconds = diff / 1000
        val remainingSeconds = diffSeconds % 60
        return diffSeconds / 60
    }

    /**
     * Returns paging to the first chunk: default chunk size, empty maps, offset and row index at
     * 0, and more data expected. totalCount, the channel list and the linking fields are not
     * touched here.
     */
    override fun resetOffset() {
        Common.chunkSize = AppConst.CHUNK_SIZE_DEFAULT

        tempMap.clear()
        isMoreEPGDataAvailable = true
        AppConst.tVGuideLoadedFirstTime = true
        offset = 0
        channelIndex = 0
        map.clear()
    }

    private fun loadEPGFromDBAllChannels(localDate: LocalDate) {
        fetchEPGFromDBInChunksAllChannels(liveListDetailAvailable, localDate)
    }

    private fun loadEPGFromDBWithCondition(): LinkedHashMap<EPGChannel, List<EPGEvent>> {
        return fetchEPGFromDBInChunksWithCondition(liveListDetailAvailable)
    }

    /**
     * Called with the loaded row count, which onScheduleSelected uses to find the middle row.
     */
    override fun getTotalLoadedItems(totalItems: Int) {
        totalLoadedItemsInRecyclerview = totalItems
    }

    fun shouldResetFocusToTop(): Boolean {
        // Example: with the threshold of 12, row 13 gives true and row 12 gives false.
        return currentlyFocusedChannelIndex > resetFocusToTopRangeStart
    }

    fun resetFocusToTop() {
        programGuideGrid.scrollToPosition(0)
    }

    /**
     * Turns map into base-class data: one ProgramGuideChannelImpl per channel and, keyed by
     * channel stream id, schedules for the programmes that start on localDate in the device zone.
     * Channels without such programmes still get a row but no schedule entry. setData runs only
     * when some channel has schedules; the content or error state is set only when
     * checkIfProgramGuideIsAvailable is true.
     */
    private fun setupResults(localDate: LocalDate, checkIfProgramGuideIsAvailable: Boolean) {
        try {


            val newChannels = ArrayList<ProgramGuideChannelImpl>()
            val schedule = mutableMapOf<String, List<ProgramGuideSchedule<EPGEvent>>>()

            if (map.isNotEmpty()) {
                for ((epgChannel, epgList) in map) {
                    val id = epgChannel.streamID!!
                    val displayName = SpannedString(epgChannel.name)
                    val icon = epgChannel.imageURL

                    newChannels.add(
                        ProgramGuideChannelImpl(
                            id,
                            displayName,
                            icon,
                            channelIndex, epgChannel.tvArchive
                        )
                    )

                    val itemForCurrentChannel = mutableListOf<ProgramGuideSchedule<EPGEvent>>()

                    var randomId: Long = 0
                    for (item in epgList) {
                        // A schedule id is the event's sequence number within its channel plus the
                        // current epoch seconds; for example, the third event at 1,700,000,000 s
                        // gets 1,700,000,003.
                        val id: Long = ++randomId + (System.currentTimeMillis() / 1000)

                        val startRealTime = ZonedDateTime.ofInstant(
                            Instant.ofEpochMilli(item.start),
                            ZoneId.systemDefault()
                        )

                        val endRealTime = ZonedDateTime.ofInstant(
                            Instant.ofEpochMilli(item.end),
                            ZoneId.systemDefault()
                        )

                        // Only programmes starting on the selected day are shown
                        val program = startRealTime.toLocalDate()
                        // Example: a programme that starts at 23:30 on the day before localDate is
                        // dropped, even if it runs past midnight.
                        if (program == localDate) {
                            val validityObject = ProgramGuideSchedule.createScheduleWithProgram(
                                id,
                                startRealTime.toInstant(),
                                endRealTime.toInstant(),
                                true,
                                item.title,
                                item,
                                channelIndex,
                                program.toString()
                            )
                            itemForCurrentChannel.add(
                                validityObject
                            )
                        }
                    }

                    if (itemForCurrentChannel.isNotEmpty()) {
                        schedule[epgChannel.streamID!!] = itemForCurrentChannel
                    }
                    // channelIndex keeps counting across chunks, so the rows of the next chunk
                    // continue from this one.
                    channelIndex++
                }
                if (schedule.isNotEmpty()) {
                    // If no channel has a programme on the day, nothing is handed to the base
                    // class and the grid keeps its previous data.
                    setData(newChannels, schedule, localDate)
                }
            }

            if (checkIfProgramGuideIsAvailable) {
                if (newChannels.isNotEmpty() && schedule.isNotEmpty()) {
                    setState(State.Content)
                } else {
                    val errorMessage = getString(R.string.no_tv_guide_available)
                    setState(State.Error(errorMessage))
                    // The jump-to-live control is hidden together with the error.
                    binding?.programguideJumpToLive?.visibility = View.GONE
                }
            }
        } catch (_: Exception) {
        }
    }

    override fun liveStreamsEpg(
        liveStreamsEpgCallback: LiveStreamsEpgCallback?,
        opened_channel_id: String?,
        opened_stream_id: String?,
        opened_num: String?,
        opened_channel_name: String?,
        opened_channel_icon: String?,
        opened_channel_duration: String?
    ) {


    }

    /**
     * Receives catch-up listings from TvArchivePresenter. Entries with hasArchive 1 are kept, and
     * the one whose converted start and stop equal the clicked programme's timestamps is played
     * through the archive player; with no match, a 'not available' toast is shown. The loader is
     * dismissed at the end, also when the callback has no listings.
     */
    override fun liveStreamsEpgNew(
        liveStreamsEpgCallback: LiveStreamsEpgCallback?,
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
        selectedEventEndTimeStamp: Long?
    ) {


        if (liveStreamsEpgCallback?.epgListingPojos != null && liveStreamsEpgCallback.epgListingPojos!!.isNotEmpty()) {
            val list = ArrayList<XMLTVProgrammePojo>()

            for (i in liveStreamsEpgCallback.epgListingPojos!!.indices) {
                if (liveStreamsEpgCallback.epgListingPojos!![i] != null) {
                    if (liveStreamsEpgCallback.epgListingPojos!![i].hasArchive != null &&
                        liveStreamsEpgCallback.epgListingPojos!![i].hasArchive?.toInt() == 1
                    ) {
                        XMLTVProgrammePojo().apply {
                            title = liveStreamsEpgCallback.epgListingPojos!![i].title
                            start = liveStreamsEpgCallback.epgListingPojos!![i].start
                            stop = liveStreamsEpgCallback.epgListingPojos!![i].end
                            desc = liveStreamsEpgCallback.epgListingPojos!![i].description
                            channel = liveStreamsEpgCallback.epgListingPojos!![i].channelId
                            startTimeStamp =
                                liveStreamsEpgCallback.epgListingPojos!![i].startTimestamp
                            endTimeStamp = liveStreamsEpgCallback.epgListingPojos!![i].stopTimestamp
                            list.add(this)
                        }
                    }
                }
            }

            if (list.isNotEmpty()) {
                var epg1start: String? = null
                var epg1stop: String? = null
                var epgFound = false

                for (i in 0 until list.size) {
                    // Converted with epgTimeConverterNew so the values can be compared with the
                    // timestamps that onScheduleClicked passed in.
                    val startNew: Long = Common.epgTimeConverterNew(
                        list[i].start ?: "",
                        requireContext()
                    )
                    val stopNew: Long = Common.epgTimeConverterNew(
                        list[i].stop ?: "",
                        requireContext()
                    )
                    // Both bounds must match exactly, and the first matching entry wins.
                    if (selectedEventStartTimeStamp != null && startNew == selectedEventStartTimeStamp &&
                        selectedEventEndTimeStamp != null && stopNew == selectedEventEndTimeStamp
                    ) {
                        epgFound = true
                        epg1start = list[i].start
                        epg1stop = list[i].stop
                        break
                    }
                }
                if (epgFound) {
                    // The current player is released before the archive stream starts.
                    release()

                    val startTimeNew =
                        startDateFormated(epg1start)
                    // The duration in minutes is turned into a string for the player.
                    val durationNew = datediffernce(epg1start, epg1stop).toString()
                    // Together with a non-empty currentProgramStreamID, this makes onResume
                    // restart the stored live channel when the user returns.
                    shouldResumePlayback = "true"


                    Common.playWithPlayerArchive(

                        requireContext(),
                        "",
                        streamID.toString(),
                        num,
                        name,
                        epgChannelId,
                        channelLogo,
                        startTimeNew,
                        tvArchiveDuration,
                        durationNew,
                        -1,
                        "catchup",
                        ProgramGuideRowAdapter.selectedChannelIndex
                    )

                } else {
                    try {
                        Common.showLongToast(
                            requireContext(),
                            getString(R.string.not_available_catchup)
                        )
                    } catch (e: Exception) {
                    }
                }
            } else {
                try {
                    Common.showLongToast(
                        requireContext(),
                        getString(R.string.not_available_catchup)
                    )
                } catch (e: Exception) {
                }
            }
        }

        try {
            dismissProgressLoader()
        } catch (e: Exception) {
        }


    }


    /**
     * Switches the guide to a category chosen in the categories dialog. Choosing the active
     * category only closes the dialog. Otherwise playback is released, the date returns to today
     * with the day filter index set to SELECTABLE_DAYS_IN_PAST, the detail panel is cleared, and a
     * fresh load runs.
     */
    fun userChangedCategory(
        liveStreamCategoryID: String?,
        liveStreamCategoryName: String?
    ) {
        try {
            if (getActiveLiveStreamCategoryId == liveStreamCategoryID) {
                dismissCategoriesDialog()
                setCategoriesBoxFocusable(true)

                return
            }

            // && binds before ||, so this is true for non-null ids containing 'custom' and for the
            // favourites id '-1'.
            shouldCheckAdultContentStatus =
                liveStreamCategoryID != null && liveStreamCategoryID.contains("custom") || liveStreamCategoryID == "-1"
            ProgramGuideRowAdapter.selectedChannelIndex = -1
            release()

            dismissCategoriesDialog()

            currentDate = LocalDateTime.now().toLocalDate()
            currentlySelectedFilterIndex = SELECTABLE_DAYS_IN_PAST
            // Cleared here and again by the fresh load that requestRefresh starts.
            liveListDetailAvailable.clear()

            getActiveLiveStreamCategoryId = liveStreamCategoryID ?: ""
            getActiveLiveStreamCategoryName = liveStreamCategoryName ?: ""
            makeEmptyTitleAndDescriptionText()
            updateFields()
            resetOffset()
            requestRefresh()
        } catch (e: Exception) {
        }

    }

    /**
     * Returns the field itself, so later loads change what callers already hold.
     */
    fun getTempMap(): LinkedHashMap<EPGChannel, List<EPGEvent>> {
        return tempMap
    }

    /**
     * Blanks the detail panel's texts, heart and image, and shows the player's temp view, so that
     * nothing from the previous category stays visible.
     */
    private fun makeEmptyTitleAndDescriptionText() {
        try {
            val textTitle = view?.findViewById<TextView>(
                R.id.programguide_detail_title
            )
            textTitle?.text = ""
            val textMetadata = view?.findViewById<TextView>(
                R.id.programguide_detail_metadata
            )
            textMetadata?.text = ""
            val textDuration = view?.findViewById<TextView>(
                R.id.programguide_detail_duration
            )
            textDuration?.text = ""
            val textDescription = view?.findViewById<TextView>(
                R.id.programguide_detail_description
            )
            textDescription?.text = ""
            val favIcon = view?.findViewById<ImageView>(R.id.iv_add_to_fav)
            // Resource 0 clears the drawable; the next selection sets the heart again.
            favIcon?.setImageResource(0)

            binding?.programguideDetailImage?.setImageResource(0)
            binding?.programguideDetailImage?.visibility = View.VISIBLE

            binding?.layoutSmartersPlayerLiveIjk?.tempView?.visibility = View.VISIBLE


        } catch (_: Exception) {
        }
    }

    /**
     * Internal helper class to design the custom animation.
     *
     */
    inner class OnFocusChangeAccountListenerPopup : View.OnFocusChangeListener {
        /**
         * Focus tints the favourite or EPG entry white and scales any entry to 1.15 over 300 ms.
         * Losing focus restores the theme text colour and a scale of 1.0. The play and remove
         * entries are only scaled.
         */
        override fun onFocusChange(itemSelected: View, planFocused: Boolean) {
            // The items may scale slightly larger when focused

            val scaleX: Float
            val scaleY: Float

            if (planFocused) {
                if (itemSelected.id == R.id.cl_add_to_fav) {
                    iv_add_to_fav?.setColorFilter(
                        ResourcesCompat.getColor(
                            context?.resources!!,
                            R.color.white,
                            null
                        ),
                        android.graphics.PorterDuff.Mode.SRC_IN
                    )
                    tv_add_to_fav?.setTextColor(
                        ResourcesCompat.getColor(
                            context?.resources!!,
                            R.color.white,
                            null
                        )
                    )

                } else if (itemSelected.id == R.id.cl_view_epg) {
                    iv_view_epg?.setColorFilter(
                        ResourcesCompat.getColor(
                            context?.resources!!,
                            R.color.white,
                            null
                        ),
                        android.graphics.PorterDuff.Mode.SRC_IN
                    )
                    tv_view_epg?.setTextColor(
                        ResourcesCompat.getColor(
                            context?.resources!!,
                            R.color.white,
                            null
                        )
                    )
                }
                scaleX = 1.15f
                scaleY = 1.15f

                performScaleXAnimation(scaleX, itemSelected)
                performScaleYAnimation(scaleY, itemSelected)
            } else {

                // The theme colour is the same one the rows of the EPG table use.
                val color = Common.getColorAccordingToTheme(
                    context, R.attr.tv_guide_text_color
                )

                if (itemSelected.id == R.id.cl_add_to_fav) {
                    iv_add_to_fav?.setColorFilter(color)
                    tv_add_to_fav?.setTextColor(color)

                } else if (itemSelected.id == R.id.cl_view_epg) {
                    iv_view_epg?.setColorFilter(color)
                    tv_view_epg?.setTextColor(color)
                }

                scaleX = 1.0f
                scaleY = 1.0f

                performScaleXAnimation(scaleX, itemSelected)
                performScaleYAnimation(scaleY, itemSelected)
            }
        }

        /**
         * ObjectAnimator starts from the view's current scaleX, so a focus change in the middle of
         * an animation continues from where the previous one stopped.
         */
        private fun performScaleXAnimation(scale: Float, panelSelected: View) {

            val alphaAnim =
                ObjectAnimator.ofFloat(
                    panelSelected,
                    "scaleX",
                    scale
                )
            alphaAnim.duration = 300
            alphaAnim.start()
        }

        /**
         * Same as the X animation, for scaleY; the two run side by side to scale evenly.
         */
        private fun performScaleYAnimation(scale: Float, panelSelected: View) {

            val alphaAnim =
                ObjectAnimator.ofFloat(
                    panelSelected,
                    "scaleY",
                    scale
                )
            alphaAnim.duration = 300
            alphaAnim.start()
        }


    }

    companion object {
        /**
         * Stores the category id and name in the arguments under the keys that onCreate reads
         * back.
         */
        fun newInstance(categoryID: String?, categoryName: String?): EpgFragment =
            EpgFragment().apply {
                arguments = Bundle().apply {
                    putString("SELECTED_CATEGORY_ID", categoryID)
                    putString("SELECTED_CATEGORY_NAME", categoryName)
                }
            }
    }

}
