package com.dalredor.megatvsapphiretvboxapp.activity

import android.content.Context
import android.os.Build
import android.view.View
import android.view.animation.Animation
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.window.OnBackInvokedDispatcher
import androidx.activity.OnBackPressedCallback
import androidx.lifecycle.lifecycleScope
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.dalredor.megatvsapphiretvboxapp.player.SmartersPlayerIJKMultiscreen1
import com.dalredor.megatvsapphiretvboxapp.player.SmartersPlayerIJKMultiscreen2
import com.dalredor.megatvsapphiretvboxapp.player.SmartersPlayerIJKMultiscreen3
import com.dalredor.megatvsapphiretvboxapp.player.SmartersPlayerIJKMultiscreen4
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MultiScreenIJKActivity : BaseActivity() {
    private var context: Context? = null
    ////////////////////////ANIMATIONS USED IN CODE BELOW///////////////////////////////
    private var fadeOut: Animation? = null
    private var videoView1: SmartersPlayerIJKMultiscreen1? = null
    private var videoView2: SmartersPlayerIJKMultiscreen2? = null
    private var videoView3: SmartersPlayerIJKMultiscreen3? = null
    private var videoView4: SmartersPlayerIJKMultiscreen4? = null
    private var appVideoBox1: LinearLayout? = null
    private var appVideoBox2: LinearLayout? = null
    private var appVideoBox3: LinearLayout? = null
    private var appVideoBox4: LinearLayout? = null
    private var appVideoLoading1: ProgressBar? = null
    private var appVideoLoading2: ProgressBar? = null
    private var appVideoLoading3: ProgressBar? = null
    private var appVideoLoading4: ProgressBar? = null
    private var appVideoStatus1: LinearLayout? = null
    private var appVideoStatus2: LinearLayout? = null
    private var appVideoStatus3: LinearLayout? = null
    private var appVideoStatus4: LinearLayout? = null
    private var llAddChannel1: LinearLayout? = null
    private var llAddChannel2: LinearLayout? = null
    private var llAddChannel3: LinearLayout? = null
    private var llAddChannel4: LinearLayout? = null
    ///////////////////////FIREBASE - LIVE FAVORITE CHANNELS LIST//////////////////////
    private var ref: DatabaseReference? = null
    /**
     * Holds 1 to 4 once a box has been clicked. 0 means no box has been chosen yet.
     */
    private var boxIDToMuteUnmute = 0
    private var currentlyActiveBox = 0

    private fun handleBackPress() {
        // API 33 and above route back through OnBackInvokedDispatcher. Older versions use an
        // always-enabled OnBackPressedCallback, so back never falls through to the default finish.
        if (Build.VERSION.SDK_INT >= 33) { //TIRAMISU
            onBackInvokedDispatcher.registerOnBackInvokedCallback(
                OnBackInvokedDispatcher.PRIORITY_DEFAULT
            ) {
                onBackKeyPressed()
            }
        } else {
            onBackPressedDispatcher.addCallback(
                this@MultiScreenIJKActivity,
                object : OnBackPressedCallback(true) {
                    override fun handleOnBackPressed() {
                        onBackKeyPressed()
                    }
                })
        }
    }

    /**
     * Each click first makes this box the audio source. A box with a visible player needs two
     * clicks to go fullscreen: the first only makes it focusable, and the second opens fullscreen.
     * A box without a visible player opens the category picker on any click. IDs outside 1 to 4
     * only update currentlyActiveBox.
     */
    private fun handleMultiScreenBoxClickEvent(boxID: Int) {
        currentlyActiveBox = boxID
        if (boxID == 1) {
            boxIDToMuteUnmute = 1
            muteUnmute(boxIDToMuteUnmute)
            if (appVideoBox1 != null && appVideoBox1!!.isFocusable()) {
                if (videoView1 != null && videoView1!!.visibility == View.VISIBLE) {
                    fullScreenPlayerView(boxID)
                } else {
                    checkMaxConnectionsStatusAndShowCategories()
                }
            } else {
                // This focusable flag is what lets the next click on the same box reach
                // fullscreen.
                if (appVideoBox1 != null) {
                    appVideoBox1!!.setFocusable(true)
                }
                if (videoView1 != null && videoView1!!.visibility == View.VISIBLE) {
                } else {
                    checkMaxConnectionsStatusAndShowCategories()
                }
            }
        } else if (boxID == 2) {
            boxIDToMuteUnmute = 2
            muteUnmute(boxIDToMuteUnmute)
            if (appVideoBox2 != null && appVideoBox2!!.isFocusable()) {
                if (videoView2 != null && videoView2!!.visibility == View.VISIBLE) {
                    fullScreenPlayerView(boxID)
                } else {
                    checkMaxConnectionsStatusAndShowCategories()
                }
            } else {
                if (appVideoBox2 != null) {
                    appVideoBox2!!.setFocusable(true)
                }
                if (videoView2 != null && videoView2!!.visibility == View.VISIBLE) {
                } else {
                    checkMaxConnectionsStatusAndShowCategories()
                }
            }
        } else if (boxID == 3) {
            boxIDToMuteUnmute = 3
            muteUnmute(boxIDToMuteUnmute)
            if (appVideoBox3 != null && appVideoBox3!!.isFocusable()) {
                if (videoView3 != null && videoView3!!.visibility == View.VISIBLE) {
                    fullScreenPlayerView(boxID)
                } else {
                    checkMaxConnectionsStatusAndShowCategories()
                }
            } else {
                if (appVideoBox3 != null) {
                    appVideoBox3!!.setFocusable(true)
                }
                if (videoView3 != null && videoView3!!.visibility == View.VISIBLE) {
                } else {
                    checkMaxConnectionsStatusAndShowCategories()
                }
            }
        } else if (boxID == 4) {
            boxIDToMuteUnmute = 4
            muteUnmute(boxIDToMuteUnmute)
            if (appVideoBox4 != null && appVideoBox4!!.isFocusable()) {
                if (videoView4 != null && videoView4!!.visibility == View.VISIBLE) {
                    fullScreenPlayerView(boxID)
                } else {
                    checkMaxConnectionsStatusAndShowCategories()
                }
            } else {
                if (appVideoBox4 != null) {
                    appVideoBox4!!.setFocusable(true)
                }
                if (videoView4 != null && videoView4!!.visibility == View.VISIBLE) {
                } else {
                    checkMaxConnectionsStatusAndShowCategories()
                }
            }
        }
    }

    private fun hideHeaderFooter(headerFooterLayout: LinearLayout?) {
        // The visibility check stops repeated calls from restarting the fade on a header that is
        // already hidden.
        if (headerFooterLayout != null && headerFooterLayout.visibility == View.VISIBLE) {
            headerFooterLayout.startAnimation(fadeOut)
            headerFooterLayout.visibility = View.GONE
        }
    }

    /**
     * Returns a box to its empty-slot state: the player, status and loading views are hidden and
     * the add-channel prompt is shown.
     */
    private fun hideVideoView(boxID: Int) {
        try {
            if (boxID == 1) {
                if (videoView1 != null) videoView1!!.visibility = View.GONE
                if (appVideoStatus1 != null) appVideoStatus1!!.visibility = View.GONE
                if (appVideoLoading1 != null) appVideoLoading1!!.visibility = View.GONE
                if (llAddChannel1 != null) llAddChannel1!!.visibility = View.VISIBLE
                if (appVideoBox1 != null) {
                    appVideoBox1!!.visibility = View.VISIBLE
                    // Focus goes back to the emptied box so D-pad navigation continues from it.
                    appVideoBox1!!.requestFocus()
                }
            } else if (boxID == 2) {
                if (videoView2 != null) videoView2!!.visibility = View.GONE
                if (appVideoStatus2 != null) appVideoStatus2!!.visibility = View.GONE
                if (appVideoLoading2 != null) appVideoLoading2!!.visibility = View.GONE
                if (llAddChannel2 != null) llAddChannel2!!.visibility = View.VISIBLE
                if (appVideoBox2 != null) {
                    appVideoBox2!!.visibility = View.VISIBLE
                    appVideoBox2!!.requestFocus()
                }
            } else if (boxID == 3) {
                if (videoView3 != null) videoView3!!.visibility = View.GONE
                if (appVideoStatus3 != null) appVideoStatus3!!.visibility = View.GONE
                if (appVideoLoading3 != null) appVideoLoading3!!.visibility = View.GONE
                if (llAddChannel3 != null) llAddChannel3!!.visibility = View.VISIBLE
                if (appVideoBox3 != null) {
                    appVideoBox3!!.visibility = View.VISIBLE
                    appVideoBox3!!.requestFocus()
                }
            } else if (boxID == 4) {
                if (videoView4 != null) videoView4!!.visibility = View.GONE
                if (appVideoStatus4 != null) appVideoStatus4!!.visibility = View.GONE
                if (appVideoLoading4 != null) appVideoLoading4!!.visibility = View.GONE
                if (llAddChannel4 != null) llAddChannel4!!.visibility = View.VISIBLE
                if (appVideoBox4 != null) {
                    appVideoBox4!!.visibility = View.VISIBLE
                    appVideoBox4!!.requestFocus()
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Reads the live favorites once from the database and passes them to updateLiveFavorites as an
     * ordered list of category keys. The single-value listener means later changes in the database
     * are not picked up until this is called again.
     */
    private fun getLiveFavoritesFromFirebaseOneTime() {
        try {
            ref = FirebaseDatabase.getInstance().reference
            val rootNodeAddress =
                Common.getFirebaseRootNodeAddress(context, AppConst.useMD5forFirebaseEncryption)
            if (ref != null) {
                val valueEventListener = object : ValueEventListener {
                    override fun onDataChange(dataSnapshot: DataSnapshot) {
                        try {
                            // A missing node leaves the current favorites untouched rather than
                            // clearing them.
                            if (dataSnapshot.exists()) {
                                val liveCategoriesList = mutableListOf<String>()
                                val categoriesWithTimeStamp = HashMap<String, Long>()
                                for (snapshot in dataSnapshot.children) {
                                    // A child whose value is a Long is treated as a timestamp and
                                    // ranked by it. Any other value only contributes its key, in
                                    // snapshot order.
                                    if (snapshot.value != null && snapshot.value is Long) {
                                        categoriesWithTimeStamp[snapshot.key.toString()] =
                                            snapshot.value as Long
                                    } else {
                                        if (snapshot.key.toString() !in liveCategoriesList) {
                                            liveCategoriesList.add(snapshot.key.toString())
                                        }
                                    }
                                }
                                if (categoriesWithTimeStamp.isNotEmpty()) {
                                    // sortedBy is stable, but the pairs come from a HashMap, so
                                    // entries with equal timestamps have no fixed order. toMap
                                    // keeps the sorted order.
                                    val sortedByAscendingTS =
                                        categoriesWithTimeStamp.toList().sortedBy { (_, value) ->
                                            value
                                        }.toMap()
                                    for (i in sortedByAscendingTS) {
                                        liveCategoriesList.add(i.key)
                                    }
                                    // Reversing puts the newest timestamped entries first and
                                    // moves untimestamped keys to the end, in reverse order.
                                    // Untimestamped A, B with C=5 and D=9 build [A, B, C, D],
                                    // which becomes [D, C, B, A]. When no entry has a timestamp,
                                    // the reverse is skipped and the keys keep snapshot order.
                                    liveCategoriesList.reverse()
                                }
                                // The update runs in the activity's lifecycle scope on the main
                                // thread. It is dropped if the activity is already destroyed when
                                // the data arrives.
                                lifecycleScope.launch(Dispatchers.Main) {
                                    updateLiveFavorites(liveCategoriesList)
                                }
                            }
                        } catch (e: Exception) {
                        }
                    }

                    override fun onCancelled(databaseError: DatabaseError) {
                    }
                }
                // The path is the per-device root node, then the favorites parent, then the live
                // child.
                ref!!.child(rootNodeAddress).child(AppConst.PARENT_PATH_FAV)
                    .child(AppConst.CHILD_PATH_LIVE).addListenerForSingleValueEvent(
                        valueEventListener
                    )
            }
        } catch (e: Exception) {
        }
    }
}
