package com.dalredor.megatvsapphiretvboxapp.activity

import android.content.SharedPreferences
import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.adapter.MultiPlayerCategoriesAdapter
import com.dalredor.megatvsapphiretvboxapp.adapter.MultiPlayerChannelsAdapter
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import com.rubensousa.dpadrecyclerview.DpadRecyclerView
import com.rubensousa.dpadrecyclerview.ParentAlignment
import com.rubensousa.dpadrecyclerview.ExtraLayoutSpaceStrategy

class MultiScreenIJKActivity : BaseActivity() {

    //Shared Preferences
    private var loginSharedPreferences: SharedPreferences? = null

    //Adapter
    private var multiPlayerCategoriesAdapter: MultiPlayerCategoriesAdapter? = null
    private var multiPlayerChannelsAdapter: MultiPlayerChannelsAdapter? = null

    private var rvCategories: DpadRecyclerView? = null
    private var rvChannels: DpadRecyclerView? = null

    private var maxConnectionsInTestline: Int = 0

    private var appVideoBox1: LinearLayout? = null
    private var appVideoBox2: LinearLayout? = null
    private var appVideoBox3: LinearLayout? = null
    private var appVideoBox4: LinearLayout? = null
    /**
     * An empty path marks a box with nothing loaded, and long presses on that box are ignored.
     */
    private var mFilePath1: String = ""
    private var mFilePath2: String = ""
    private var mFilePath3: String = ""
    private var mFilePath4: String = ""
    /**
     * This is 0 until a long press on a box with a stream stores that box's number, from 1 to 4.
     */
    private var boxIDToMuteUnmute: Int = 0
    private var ivPlayFinal: ImageView? = null
    private var ivPauseFinal: ImageView? = null
    private var ivBackFinal: ImageView? = null
    private var ivSettingsFinal: ImageView? = null
    private var llAspectRatioFinal: LinearLayout? = null
    private var ivCloseSettingsBoxFinal: ImageView? = null

    private fun setUserMaxConnectionsValue() {
        // A missing key gives "" while a null preferences object gives "1". If parsing throws,
        // maxConnectionsInTestline keeps its previous value, which is 0 on first call.
        val maxConnections: String =
            loginSharedPreferences?.getString(AppConst.LOGIN_PREF_MAX_CONNECTIONS, "") ?: "1"
        try {
            maxConnectionsInTestline = Common.parseIntZero(maxConnections)
        } catch (e: Exception) {
        }
    }

    private fun setupCategoriesRecyclerView() {
        rvCategories?.run {
            addItemDecoration(
                com.rubensousa.dpadrecyclerview.spacing.DpadGridSpacingDecoration.create(
                    resources.getDimensionPixelOffset(R.dimen.horizontal_item_spacing),
                    resources.getDimensionPixelOffset(R.dimen.perpendicular_item_spacing_player_channel_list),
                    resources.getDimensionPixelOffset(R.dimen.horizontal_edge_spacing_player_channel_list)
                )
            )
        }
        rvCategories?.setExtraLayoutSpaceStrategy(object : ExtraLayoutSpaceStrategy {
            override fun calculateStartExtraLayoutSpace(state: RecyclerView.State): Int {
                // This lays out extra content half a view width beyond the start edge and none
                // beyond the end. For example, a 1200 px wide list lays out 600 px ahead.
                return rvCategories!!.width / 2
            }

            override fun calculateEndExtraLayoutSpace(state: RecyclerView.State): Int {
                return 0
            }
        })

        val positionStrategy = ParentAlignment(
            ParentAlignment.Edge.MIN,
            fraction = 0.5f
        )

        val swapStrategy = com.rubensousa.dpadrecyclerview.ChildAlignment(
            fraction = 0.5f
        )

        rvCategories?.setParentAlignment(positionStrategy, true)
        rvCategories?.setChildAlignment(swapStrategy, true)
        // One interpolator instance is shared by every scroll call instead of being created on
        // each call.
        val linearInterpolator = LinearInterpolator()
        rvCategories?.setSmoothScrollBehavior(object : DpadRecyclerView.SmoothScrollByBehavior {
            // Every smooth scroll lasts 1000 ms whatever dx and dy are, so longer jumps move
            // faster. With the linear interpolator the speed is constant through the scroll.
            override fun configSmoothScrollByDuration(dx: Int, dy: Int): Int {
                return 1000
            }

            override fun configSmoothScrollByInterpolator(dx: Int, dy: Int): Interpolator {
                return linearInterpolator
            }
        })
        // The list's own size does not depend on adapter contents, so item changes need no full
        // relayout of the view.
        rvCategories?.setHasFixedSize(true)
        rvCategories?.setFocusOutAllowed(true, true)
        rvCategories?.setFocusOutSideAllowed(true, true)
        rvCategories?.setAdapter(multiPlayerCategoriesAdapter)
        rvCategories?.addOnScrollListener(object : EndlessScrollListener(16) {
            override fun onLoadMore(totalItemsCount: Int) {
            }
        })
    }

    private fun setupChannelsRecyclerView() {
        rvChannels?.run {
            // The second and third dimensions are passed in the opposite order from the categories
            // decoration, so copying either call to the other list changes its spacing.
            addItemDecoration(
                com.rubensousa.dpadrecyclerview.spacing.DpadLinearSpacingDecoration.create(
                    this.resources.getDimensionPixelOffset(R.dimen.horizontal_item_spacing),
                    this.resources.getDimensionPixelOffset(R.dimen.horizontal_edge_spacing_player_channel_list),
                    this.resources.getDimensionPixelOffset(R.dimen.perpendicular_item_spacing_player_channel_list),
                )
            )
        }
        rvChannels?.setExtraLayoutSpaceStrategy(object : ExtraLayoutSpaceStrategy {
            override fun calculateStartExtraLayoutSpace(state: RecyclerView.State): Int {
                return rvChannels!!.width / 2
            }

            override fun calculateEndExtraLayoutSpace(state: RecyclerView.State): Int {
                return 0
            }
        })

        val positionStrategy = ParentAlignment(
            ParentAlignment.Edge.MIN,
            fraction = 0.5f
        )

        rvChannels?.setParentAlignment(positionStrategy, true)
        val linearInterpolator = LinearInterpolator()
        rvChannels?.setSmoothScrollBehavior(object : DpadRecyclerView.SmoothScrollByBehavior {
            override fun configSmoothScrollByDuration(dx: Int, dy: Int): Int {
                return 1000
            }

            override fun configSmoothScrollByInterpolator(dx: Int, dy: Int): Interpolator {
                return linearInterpolator
            }
        })
        rvChannels?.setHasFixedSize(true)
        rvChannels?.setFocusOutAllowed(false, false)
        rvChannels?.setFocusOutSideAllowed(false, false)
        rvChannels?.setAdapter(multiPlayerChannelsAdapter)
        rvChannels?.addOnScrollListener(object : EndlessScrollListener(27) {
            override fun onLoadMore(totalItemsCount: Int) {
            }
        })
    }

    //region Setup MultiScreenBox Click Listener
    private fun setupClickListener() {
        // Each box reports its own number from 1 to 4. An exception from the handler is dropped,
        // so the tap leaves the screen unchanged.
        appVideoBox1?.setOnClickListener {
            try {
                handleMultiScreenBoxClickEvent(1)
            } catch (e: Exception) {
            }
        }
        appVideoBox2?.setOnClickListener {
            try {
                handleMultiScreenBoxClickEvent(2)
            } catch (e: Exception) {
            }
        }
        appVideoBox3?.setOnClickListener {
            try {
                handleMultiScreenBoxClickEvent(3)
            } catch (e: Exception) {
            }
        }
        appVideoBox4?.setOnClickListener {
            try {
                handleMultiScreenBoxClickEvent(4)
            } catch (e: Exception) {
            }
        }
    }
    //endregion

    //region Setup MultiScreenBox Long Click Listener
    private fun setupLongClickListener() {
        // A long press acts only on a box whose path is non-empty. It records the box as the mute
        // target, toggles its sound, moves focus, and then opens the menu anchored to the pressed
        // view. Returning true on every path consumes the event, so the box's click listener does
        // not also fire.
        appVideoBox1?.setOnLongClickListener {
            try {
                if (mFilePath1 != "") {
                    boxIDToMuteUnmute = 1
                    muteUnmute(1)
                    requestfocus(1, true, false)
                    popmenu(1, it)
                }
            } catch (e: Exception) {
            }
            true
        }
        appVideoBox2?.setOnLongClickListener {
            try {
                if (mFilePath2 != "") {
                    boxIDToMuteUnmute = 2
                    muteUnmute(2)
                    requestfocus(2, true, false)
                    popmenu(2, it)
                }
            } catch (e: Exception) {
            }
            true
        }
        appVideoBox3?.setOnLongClickListener {
            try {
                if (mFilePath3 != "") {
                    boxIDToMuteUnmute = 3
                    muteUnmute(3)
                    requestfocus(3, true, false)
                    popmenu(3, it)
                }
            } catch (e: Exception) {
            }
            true
        }
        appVideoBox4?.setOnLongClickListener {
            try {
                if (mFilePath4 != "") {
                    boxIDToMuteUnmute = 4
                    muteUnmute(4)
                    requestfocus(4, true, false)
                    popmenu(4, it)
                }
            } catch (e: Exception) {
            }
            true
        }
    }
    //endregion

    //region Setup PlayerComponents Click Listener
    private fun setupPlayerComponentsClickListener() {
        // Each control passes the activity and the clicked view to its own handler.
        ivPlayFinal?.setOnClickListener {
            setupPlayerComponentsClickListenerLambda12(this, it)
        }
        ivPauseFinal?.setOnClickListener {
            setupPlayerComponentsClickListenerLambda13(this, it)
        }
        ivBackFinal?.setOnClickListener {
            setupPlayerComponentsClickListenerLambda14(this, it)
        }
        ivSettingsFinal?.setOnClickListener {
            setupPlayerComponentsClickListenerLambda15(this, it)
        }
        llAspectRatioFinal?.setOnClickListener {
            setupPlayerComponentsClickListenerLambda16(this, it)
        }
        ivCloseSettingsBoxFinal?.setOnClickListener {
            setupPlayerComponentsClickListenerLambda17(this, it)
        }
    }
    //endregion

}
