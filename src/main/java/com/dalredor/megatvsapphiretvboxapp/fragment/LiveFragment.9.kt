package com.dalredor.megatvsapphiretvboxapp.fragment

import android.content.SharedPreferences
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.fragment.app.Fragment
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.adapter.LiveTVChannelsAdapter
import com.dalredor.megatvsapphiretvboxapp.adapter.PlayerLiveAllDataLeftSideCategoriesAdapter
import com.dalredor.megatvsapphiretvboxapp.databinding.FragmentLiveBinding
import com.dalredor.megatvsapphiretvboxapp.interfaces.ITrafficSpeedListener
import com.dalredor.megatvsapphiretvboxapp.model.LiveStreamCategoryIdDBModel
import com.dalredor.megatvsapphiretvboxapp.model.LiveStreamsDBModel
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import com.dalredor.megatvsapphiretvboxapp.utils.MyCustomEditText

class LiveFragment : Fragment(), ITrafficSpeedListener {

    lateinit var choosedCatFromLeftList: String

    var liveChannelsAdapter: LiveTVChannelsAdapter? = null
    var leftSideCategoriesAdapter: PlayerLiveAllDataLeftSideCategoriesAdapter? = null

    var currentAPPType: String? = null
    var currentCategoryIndex: Int=0
    var loginPreferencesSharedPref: SharedPreferences? = null

    lateinit var liveListDetailAvailableCategories: ArrayList<LiveStreamCategoryIdDBModel>
    private lateinit var liveListDetailAvailableChannels: ArrayList<LiveStreamsDBModel>
    lateinit var liveListDetailAvailableChannelsPlayer: ArrayList<LiveStreamsDBModel>

    private var currentlyPlayingChannelStreamID: String? = null

    private var currentlyFocusedChannelIndex: Int = 0

    private var settingsPreferences: SharedPreferences? = null

    private var allowedFormat: String? = null
    private lateinit var mFilePath1: String
    private var mFilePath: String? = null

    var binding:FragmentLiveBinding? = null

    /**
     * Any exception is swallowed, so on failure mFilePath keeps its previous value.
     */
    private fun prepareAllowedFormat() {
        try {
            val username =
                loginPreferencesSharedPref?.getString(AppConst.LOGIN_PREF_USERNAME, "")
            val password =
                loginPreferencesSharedPref?.getString(AppConst.LOGIN_PREF_PASSWORD, "")

            allowedFormat =
                settingsPreferences?.getString(AppConst.LOGIN_PREF_ALLOWED_FORMAT, "")
            // Only "ts" and "m3u8" become extensions. "default", unknown values and a missing
            // setting all become "", which selects the path without "/live/" below.
            allowedFormat = if (!allowedFormat.isNullOrEmpty())
                if (allowedFormat == "default") {
                    ""
                } else if (!allowedFormat.isNullOrEmpty() && allowedFormat == "ts") {
                    ".ts"
                } else if (!allowedFormat.isNullOrEmpty() && allowedFormat == "m3u8") {
                    ".m3u8"
                } else {
                    ""
                }
            else {
                ""
            }

            // For this app type the extension is kept without its dot, so ".m3u8" becomes "m3u8".
            if (currentAPPType == AppConst.TYPE_ONESTREAM_API && allowedFormat?.contains(".") == true){
                allowedFormat = allowedFormat?.replace(".","")
            }
            var url =
                loginPreferencesSharedPref?.getString(AppConst.LOGIN_PREF_SERVER_URL, "")
            val protocol =
                loginPreferencesSharedPref?.getString(AppConst.LOGIN_PREF_SERVER_PROTOCOL, "")
            // Port stays "" when the protocol is null, and the url is then used without any scheme
            // prefix.
            var port: String? = ""
            if (protocol != null)
                if (protocol == AppConst.HTTP) {
                    port = loginPreferencesSharedPref?.getString(
                        AppConst.LOGIN_PREF_SERVER_PORT,
                        ""
                    )
                    url = if (url != null && !url.startsWith("http://")) {
                        "http://$url"
                    } else {
                        url
                    }
                } else if (protocol == AppConst.HTTPS) {
                    port = loginPreferencesSharedPref?.getString(
                        AppConst.LOGIN_PREF_SERVER_HTTPS_PORT,
                        ""
                    )
                    url = if (url != null && !url.startsWith("https://")) {
                        "https://$url"
                    } else {
                        url
                    }
                } else if (protocol == AppConst.RMTP) {
                    port =
                        loginPreferencesSharedPref?.getString(
                            AppConst.LOGIN_PREF_SERVER_RTMP_PORT,
                            ""
                        ) //Server port
                    url = if (url != null && !url.startsWith("rmtp://")) {
                        "rmtp://$url"
                    } else {
                        url
                    }
                } else {
                    port = loginPreferencesSharedPref?.getString(
                        AppConst.LOGIN_PREF_SERVER_PORT,
                        ""
                    )
                    url = if (url != null && !url.startsWith("http://") &&
                        !url.startsWith("https://")
                    ) {
                        "http://$url"
                    } else {
                        url
                    }
                }
            mFilePath1 = if (allowedFormat == "")
                "$url:$port/$username/$password/"
            else
                "$url:$port/live/$username/$password/"
            mFilePath = Common.getFormattedUrl(mFilePath1)
        } catch (e: Exception) {
        }
    }

    /**
     * At the first item this wraps around to the last channel of the player list. Without a video
     * view nothing is changed.
     */
    private fun previous() {
        val currentIndex = if (binding?.layoutSmartersPlayerLiveIjk?.videoView != null) {
            binding?.layoutSmartersPlayerLiveIjk?.videoView?.currentWindowIndex
        } else
            0
        if (currentIndex == 0) {
            if (binding?.layoutSmartersPlayerLiveIjk?.videoView != null) {
                binding?.layoutSmartersPlayerLiveIjk?.videoView?.currentWindowIndex =
                    liveListDetailAvailableChannelsPlayer.size - 1
            }
        } else {
            if (binding?.layoutSmartersPlayerLiveIjk?.videoView != null) {
                binding?.layoutSmartersPlayerLiveIjk?.videoView?.currentWindowIndex =
                    currentIndex!! - 1
            }
        }
    }
    internal fun removeFavoriteRowAndNotifyAdapter() {
        try {
            // The shared list is cleared before the adapters are notified, so both they and the
            // top-right status read the empty list.
            AppConst.liveFavouritesList.clear()
            if (leftSideCategoriesAdapter != null && leftSideCategoriesAdapter?.itemCount != null && leftSideCategoriesAdapter!!.itemCount > 0) {
                leftSideCategoriesAdapter!!.allFavoritesRemoved()
            }
            // If the "-1" category is showing, every channel is removed from the list instead of
            // just being refreshed.
            if (selectedCategoryID == "-1")
                allChannelsRemovedFromAdapter()
            else {
                if (liveChannelsAdapter != null) {
                    liveChannelsAdapter!!.notifyDataSetChanged()
                }
            }
            updateFavoriteStatusInTopRightCorner(AppConst.liveFavouritesList)
        } catch (e: Exception) {
        }
    }

    /**
     * Besides the shared recent list, the player's own channel list is emptied too, whichever
     * category is selected.
     */
    internal fun removeRecentRowAndNotifyAdapter() {
        try {
            AppConst.liveRecentList.clear()
            if (leftSideCategoriesAdapter != null && leftSideCategoriesAdapter?.itemCount != null && leftSideCategoriesAdapter!!.itemCount > 0) {
                leftSideCategoriesAdapter!!.allRecentChannelsRemoved()
            }
            // If the "-6" category is showing, its channels are removed entirely.
            if (selectedCategoryID == "-6")
                allChannelsRemovedFromAdapter()
            else {
                if (liveChannelsAdapter != null && liveChannelsAdapter?.itemCount != null && liveChannelsAdapter!!.itemCount > 0) {
                    liveChannelsAdapter!!.notifyDataSetChanged()
                }
            }
            liveListDetailAvailableChannelsPlayer.clear()
        } catch (e: Exception) {
        }
    }

    private fun rotatePlayerIconsForRTL() {
        // In a right-to-left locale, the directional player icons are flipped to point the other
        // way.
        if (Common.isSelectedLocaleRTL(context)) {
            binding?.layoutSmartersPlayerLiveIjk?.ivBack?.rotation = 180f
            binding?.layoutSmartersPlayerLiveIjk?.ivPlay?.rotation = 180f
            binding?.layoutSmartersPlayerLiveIjk?.ivPreviousChannel?.rotation = 180f
            binding?.layoutSmartersPlayerLiveIjk?.ivNextChannel?.rotation = 180f

        }
    }

    /**
     * If no category matches, the index from the previous call is reused, so the list scrolls to
     * the old position.
     */
    private fun scrollCategoryRecyclerviewToSelectedPosition() {
        try {
            if (liveListDetailAvailableCategories.isNotEmpty()) {
                val listSize = liveListDetailAvailableCategories.size

                for (eachCategory in 0 until listSize) {
                    if (liveListDetailAvailableCategories[eachCategory].liveStreamCategoryID == choosedCatFromLeftList) {
                        currentCategoryIndex = eachCategory
                        break
                    }
                }
                binding?.rvCategories?.layoutManager?.scrollToPosition(currentCategoryIndex)
            }
        } catch (e: Exception) {
        }
    }

    /**
     * If the playing stream is not in the list, the previously focused index is reused for the
     * scroll.
     */
    private fun scrollChannelRecyclerviewToSelectedPosition() {
        try {
            if (liveListDetailAvailableChannels.isNotEmpty()) {
                val listSize = liveListDetailAvailableChannels.size

                for (eachChannel in 0 until listSize) {
                    if (liveListDetailAvailableChannels[eachChannel].streamId == currentlyPlayingChannelStreamID) {
                        currentlyFocusedChannelIndex = eachChannel
                        break
                    }
                }
                binding?.rvChannels?.layoutManager?.scrollToPosition(currentlyFocusedChannelIndex)
            }
        } catch (e: Exception) {
        }
    }

    private fun searchCategoryTextChangeListner() {
        binding?.etSearchCategories?.setListener(object : MyCustomEditText.MyEditTextListener {
            override fun callback() {
                backPress = 0
                shouldCloseDialog = false
            }

            // Two back presses are needed to leave the search. The first only arms these flags,
            // and any callback() disarms them.
            var backPress = 0
            var shouldCloseDialog = false
            override fun backPressed() {
                // The second back press clears the search text and hands focus back to the live
                // tab.
                if (backPress > 0 || shouldCloseDialog) {
                    backPress = 0
                    shouldCloseDialog = false
                    binding?.etSearchCategories?.setText("")
                    focusLiveTab()
                } else {
                    backPress += 1
                    shouldCloseDialog = true
                    // On the first press, an empty field takes focus so the next back press is
                    // handled here.
                    if (binding?.etSearchCategories?.text.toString().isEmpty()) {
                        binding?.etSearchCategories?.requestFocus()
                    }
                }
            }
        })
        binding?.etSearchCategories?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                try {
                    // Text that is only whitespace counts as empty and restores the full category
                    // list.
                    if (s.trim().isNotEmpty()) {
                        if (leftSideCategoriesAdapter != null) {
                            binding?.etSearchCategories?.nextFocusDownId = R.id.rv_categories
                            leftSideCategoriesAdapter?.filter?.filter(s.toString())
                        }
                    } else {
                        if (leftSideCategoriesAdapter != null) {
                            binding?.etSearchCategories?.nextFocusDownId = R.id.rv_categories
                            binding?.rvCategories?.visibility = View.VISIBLE
                            // The full list is reloaded before scrolling, so the selected
                            // category's index refers to the unfiltered list.
                            leftSideCategoriesAdapter?.loadAllCategories()
                            scrollCategoryRecyclerviewToSelectedPosition()
                        }
                        // This runs even without an adapter, so a message left by an earlier
                        // search is always cleared.
                        hideNoCategoryFound()
                    }
                } catch (ignored: Exception) {
                }
            }

            override fun afterTextChanged(s: Editable) {}
        })
    }

}
