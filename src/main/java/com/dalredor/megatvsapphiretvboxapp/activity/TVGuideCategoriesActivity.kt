/*
 * Shows the live TV categories in a D-pad-driven list and opens the TV guide for the category the
 * user picks. onCreate loads the categories from the local repository on the IO dispatcher, puts
 * synthetic "All" and "Favourites" rows in front, and on the main thread builds the adapter and
 * list, except for the M3U app type. Each onResume reads the live favourites node from Firebase
 * once. It resolves each stream ID against the local database and refills the shared
 * AppConst.liveFavouritesList, notifying the adapter as entries arrive. Up and down key presses
 * closer than 150 ms apart are swallowed.
 */
package com.dalredor.megatvsapphiretvboxapp.activity

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.adapter.MultiPlayerCategoriesAdapter
import com.dalredor.megatvsapphiretvboxapp.databinding.ActivityTvguideCategoriesBinding
import com.dalredor.megatvsapphiretvboxapp.model.LiveStreamCategoryIdDBModel
import com.dalredor.megatvsapphiretvboxapp.model.LiveStreamsDBModel
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import com.rubensousa.dpadrecyclerview.DpadRecyclerView
import com.rubensousa.dpadrecyclerview.ParentAlignment
import java.util.ArrayList
import java.util.HashMap

class TVGuideCategoriesActivity : BaseActivity() {

    /**
     * Inflated in onCreate; every later use goes through safe calls or the non-null assertion in
     * setup.
     */
    private var binding: ActivityTvguideCategoriesBinding? = null
    var context: Context? = null


    private var loginSharedPreferences: SharedPreferences? = null
    var multiPlayerCategoriesAdapter: MultiPlayerCategoriesAdapter? = null

    /**
     * Holds the repository categories plus the two synthetic rows at the front;
     * liveListDetailAvailable is pointed at this same list object.
     */
    var liveListDetail: ArrayList<LiveStreamCategoryIdDBModel>? = null//Category Show on Multi Player Categories Tabs


    //Multi Player Categories Tabs in which live are saved

    var liveListDetailAvailable: ArrayList<LiveStreamCategoryIdDBModel>? = null//Category Show on Multi Player Categories Tabs


    /**
     * Time of the last accepted up or down press. Starting at 0 lets the first press through,
     * because the current time is far beyond 150 ms.
     */
    private var DPADLastPressTime: Long = 0
    /**
     * Minimum gap in milliseconds between accepted up or down presses; it matches the list's
     * smooth-scroll duration.
     */
    private val DpadPauseTime = 150


    // Creating database reference.
    var ref: DatabaseReference? = null


    /**
     * Reads the favourites once instead of listening for changes, so changes made elsewhere only
     * show after the next onResume. Ordering: keys with non-Long values come first in snapshot
     * order, then Long-valued keys ascending, then the whole list is reversed. Example: a=5,
     * b="x", c=2 gives [b] then [b, c, a], reversed to [a, c, b].
     */
    private fun getLiveFavoritesFromFirebaseOneTime() {
        try {
            ref = FirebaseDatabase.getInstance().reference

            // The root node depends on the MD5 flag, so the reading path must match the one used
            // when favourites are written.
            val path_child1 = Common.getFirebaseRootNodeAddress(
                context, AppConst.useMD5forFirebaseEncryption
            )

            ref!!.child(path_child1).child(AppConst.PARENT_PATH_FAV)
                .child(AppConst.CHILD_PATH_LIVE)
                .addListenerForSingleValueEvent(object : ValueEventListener {
                    // A cancelled read leaves the current favourites list untouched.
                    override fun onCancelled(error: DatabaseError) {}
                    override fun onDataChange(dataSnapshot: DataSnapshot) {

                        try {
                            if (dataSnapshot.exists()) {
                                val unsortedList = mutableListOf<String?>()
                                val sortedMap = HashMap<String?, Long>()
                                for (ds in dataSnapshot.children) {
                                    if (ds.value != null && ds.value is Long) {
                                        sortedMap.put(ds.key, ds.value as Long)
                                    } else {
                                        // The contains check keeps a key from appearing twice
                                        // among the non-Long entries.
                                        if (!unsortedList.contains(ds.key)) unsortedList.add(ds.key)
                                    }
                                }
                                // When no child holds a Long, the list stays in snapshot order and
                                // is not reversed.
                                if (sortedMap.isNotEmpty()) {
                                    // sortedBy is stable and toMap keeps insertion order, so equal
                                    // values keep the HashMap's iteration order.
                                    val sortedMapByValues =
                                        sortedMap.toList().sortedBy { entry -> entry.second }.toMap()
                                    for (key in sortedMapByValues.keys) {
                                        unsortedList.add(key)
                                    }
                                    unsortedList.reverse()
                                }


                                // Launched in the lifecycle scope, so the refill stops if the
                                // activity is destroyed. The clear runs on the main thread before
                                // any lookups.
                                this@TVGuideCategoriesActivity.lifecycleScope.launch(Dispatchers.Main) {
                                    AppConst.liveFavouritesList.clear()
                                    // Database lookups run on IO, one stream ID at a time, in the
                                    // order built above.
                                    withContext(Dispatchers.IO) {
                                        for (id in unsortedList) {
                                            id?.let {
                                                val liveStreamItems: LiveStreamsDBModel =
                                                    Common.repo?.getSingleLiveMovieInfoFromDB(
                                                        id, "live"
                                                    )!!
                                                // Only a row whose stream ID matches the requested
                                                // ID is added, so favourites missing from the local
                                                // database are dropped.
                                                if (liveStreamItems.streamId == id) {
                                                    // Each add switches back to Main, so the shared list
                                                    // and adapter are only touched on the main thread.
                                                    // The adapter is refreshed once per item, and only
                                                    // when it already has rows.
                                                    withContext(Dispatchers.Main) {
                                                        AppConst.liveFavouritesList.add(liveStreamItems)
                                                        multiPlayerCategoriesAdapter?.let {
                                                            if (it.itemCount > 0) {
                                                                it.notifyFavorites()
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            } else {
                                // When the node does not exist, the favourites list is emptied and
                                // the adapter refreshed, so an empty node shows as no favourites.
                                AppConst.liveFavouritesList.clear()
                                multiPlayerCategoriesAdapter?.let {
                                    if (it.itemCount > 0) {
                                        it.notifyFavorites()
                                    }
                                }
                            }
                        } catch (e: java.lang.Exception) {
                        }

                    }
                })
        } catch (e: java.lang.Exception) {
        }
    }

    /**
     * The database work runs on IO inside a main-thread coroutine; afterwards the code resumes on
     * Main to build the adapter. Each call builds the whole list again.
     */
    private fun loadCategoriesFromDB() {
        this.lifecycleScope.launch(Dispatchers.Main) {
            // The loading container is shown before the IO work; only the branch that creates the
            // adapter hides it again.
            binding?.containerLoadingCategories?.setVisibility(View.VISIBLE)
            withContext(Dispatchers.IO) {
                try {

                    if (context != null) {

                        // This clears the list object left from a previous load, which is also the
                        // old liveListDetail.
                        liveListDetailAvailable?.clear()

                        // If the repository is null, liveListDetail becomes null, and the
                        // safe-call adds below are skipped.
                        liveListDetail = Common.repo?.getAllLiveCategories()
                        val allCategoryCount: Int = Common.repo?.getStreamsCount("live") ?: 0
                        val LiveStreamCategoryIdDB = LiveStreamCategoryIdDBModel()
                        val LiveStreamCategoryIdDBFav = LiveStreamCategoryIdDBModel()
                        // ID "0" marks the "All" row, whose counter is the total number of live
                        // streams.
                        LiveStreamCategoryIdDB.liveStreamCategoryID = "0"
                        LiveStreamCategoryIdDB.liveStreamCategoryName =
                            resources.getString(R.string.all)
                        LiveStreamCategoryIdDB.liveStreamCounter = allCategoryCount
                        //Fav Category Additional
                        LiveStreamCategoryIdDBFav.liveStreamCategoryID = "-1"
                        LiveStreamCategoryIdDBFav.liveStreamCategoryName =
                            resources.getString(R.string.favourites)
                        // The count is taken from the shared favourites list at load time. Because
                        // the Firebase read in onResume finishes later, it can hold the previous
                        // contents.
                        LiveStreamCategoryIdDBFav.liveStreamCounter =
                            AppConst.liveFavouritesList.size
                        // Inserting at 0 and then 1 puts All first and Favourites second. For
                        // example, [News, Sports] becomes [All, Favourites, News, Sports].
                        liveListDetail?.add(0, LiveStreamCategoryIdDB)
                        liveListDetail?.add(1, LiveStreamCategoryIdDBFav)

                        // This assigns the same list object, not a copy.
                        liveListDetailAvailable = liveListDetail

                    }
                } catch (e: Exception) {
                }
            }

            // The code runs here after withContext returns, on Main. It relies on context having
            // been set in onCreate before this load started.
            if (Common.getCurrentAPPType(context!!) != AppConst.TYPE_M3U) {

                if(liveListDetailAvailable!=null && liveListDetailAvailable!!.isNotEmpty()) {

                    multiPlayerCategoriesAdapter = MultiPlayerCategoriesAdapter(
                        this@TVGuideCategoriesActivity, liveListDetailAvailable!!,
                        loginSharedPreferences, this@TVGuideCategoriesActivity.lifecycleScope
                    )
                    // The list is configured and given the adapter before it requests focus, so
                    // the D-pad starts on the category rows.
                    setupCategoriesRecyclerView()
                    binding?.containerLoadingCategories?.setVisibility(View.GONE)
                    binding?.tvNoRecordFound?.setVisibility(View.GONE)
                    binding?.rvCategories?.let {
                        it.requestFocus()
                    }
                }



            }
        }
    }

    /**
     * Configures spacing, pre-layout, alignment and scrolling for the category list. It runs every
     * time a load produces a non-empty list.
     */
    private fun setupCategoriesRecyclerView() {

        binding?.rvCategories?.addItemDecoration(
            com.rubensousa.dpadrecyclerview.spacing.DpadGridSpacingDecoration.create(
                binding?.rvCategories?.resources!!.getDimensionPixelOffset(R.dimen.horizontal_item_spacing),
                binding?.rvCategories?.resources!!.getDimensionPixelOffset(R.dimen.perpendicular_item_spacing_player_channel_list),
                binding?.rvCategories?.resources!!.getDimensionPixelOffset(R.dimen.horizontal_edge_spacing_player_channel_list)
            )
        )
        binding?.rvCategories?.setExtraLayoutSpaceStrategy(object : com.rubensousa.dpadrecyclerview.ExtraLayoutSpaceStrategy {
            override fun calculateStartExtraLayoutSpace(state: RecyclerView.State): Int {
                // Lays out extra content before the start equal to half the list's width, for
                // example 960 px on a 1920 px list. Nothing extra is laid out at the end.
                val extraLayoutSize = binding?.rvCategories!!.width / 2
                return extraLayoutSize
            }

            override fun calculateEndExtraLayoutSpace(state: RecyclerView.State): Int {
                return 0
            }
        })

        // With fraction 0.5, the focused row is kept at the middle of the list; the child
        // alignment at 0.5 uses the row's own midpoint.
        val edgeEffectFactory = ParentAlignment(ParentAlignment.Edge.MIN, 0, 0.5f)


        val focusRestoreFactory = com.rubensousa.dpadrecyclerview.ChildAlignment(0, 0.5f)

        binding?.rvCategories?.setParentAlignment(edgeEffectFactory, true)
        binding?.rvCategories?.setChildAlignment(focusRestoreFactory, true)


        // A 150 ms linear scroll keeps pace with the key throttle in onKeyDown.
        val duration = 150 // Your desired duration in milliseconds
        val interpolator: Interpolator = LinearInterpolator()

        binding?.rvCategories?.setSmoothScrollBehavior(object : DpadRecyclerView.SmoothScrollByBehavior {
            override fun configSmoothScrollByInterpolator(dx: Int, dy: Int): Interpolator {
                return interpolator
            }

            override fun configSmoothScrollByDuration(dx: Int, dy: Int): Int {
                return duration
            }
        })
        binding?.rvCategories?.setHasFixedSize(true)
        // Lets focus leave the list at either end and sideways, so other views on the screen can
        // be reached with the D-pad.
        binding?.rvCategories?.setFocusOutAllowed(true, true)
        binding?.rvCategories?.setFocusOutSideAllowed(true, true)

        binding?.rvCategories?.adapter = multiPlayerCategoriesAdapter

        binding?.rvCategories?.addOnLayoutCompletedListener(object : DpadRecyclerView.OnLayoutCompletedListener {
            override fun onLayoutCompleted(state: RecyclerView.State) {}
        })
    }


    /**
     * Opens TVGuideActivity with the category ID and name as extras. For the synthetic rows these
     * are "0" for All and "-1" for Favourites.
     */
    fun handleCategoryClick(liveStreamCategoryID: String?, liveStreamCategoryName: String?) {
        startActivity(
            Intent(context, TVGuideActivity::class.java)
                .putExtra("SELECTED_CATEGORY_ID", liveStreamCategoryID)
                .putExtra("SELECTED_CATEGORY_NAME", liveStreamCategoryName)
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityTvguideCategoriesBinding.inflate(layoutInflater)
        setContentView(binding!!.root)
        // This must be set before loadCategoriesFromDB, whose coroutine asserts context is
        // non-null.
        context = this

        // The preferences are passed to the adapter, so they must be loaded before the categories.
        loginSharedPreferences =
            getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE)


        loadCategoriesFromDB()
    }

    /**
     * Up and down share one timestamp. Presses at 1000 ms and 1100 ms: the second is consumed (100
     * < 150). A press at 1200 ms passes. An up followed quickly by a down is also dropped.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_DPAD_UP -> {
                if (System.currentTimeMillis() - DPADLastPressTime < DpadPauseTime) {
                    // Ignore key press if the time since the last press is less than DpadPauseTime
                    return true;
                }
                DPADLastPressTime = System.currentTimeMillis();
            }

            KeyEvent.KEYCODE_DPAD_DOWN -> {
                if (System.currentTimeMillis() - DPADLastPressTime < DpadPauseTime) {
                    // Ignore key press if the time since the last press is less than DpadPauseTime
                    return true;
                }
                DPADLastPressTime = System.currentTimeMillis();
            }
        }
        // Accepted presses and all other keys fall through to the default handling.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Runs after onCreate and again whenever the activity returns, for example from
     * TVGuideActivity, so favourites changed there are reloaded.
     */
    override fun onResume() {
        try {
            getLiveFavoritesFromFirebaseOneTime()
        } catch (e: Exception) {
        }
        super.onResume()
    }

}
