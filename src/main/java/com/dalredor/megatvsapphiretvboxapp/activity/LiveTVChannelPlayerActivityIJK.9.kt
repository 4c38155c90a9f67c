package com.dalredor.megatvsapphiretvboxapp.activity

import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import android.view.animation.Animation
import androidx.lifecycle.lifecycleScope
import com.google.firebase.database.DatabaseReference
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.databinding.ActivityLiveTvchannelPlayerIjkBinding
import com.dalredor.megatvsapphiretvboxapp.interfaces.ITrafficSpeedListener
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LiveTVChannelPlayerActivityIJK : BaseActivity(), ITrafficSpeedListener {

    var fullScreen: Boolean = false

    var fadeIn: Animation? = null
    var fadeOut: Animation? = null
    private var df: DateFormat? = null

    var mHandler: Handler? = null

    var currentlyPlayingChannelStreamID: String? = null

    private var fetchEPGFromDBJOB: Job? = null

    var firebaseDBReference: DatabaseReference? = null

    private var choosedCatFromLeftList: String = ""
    private var binding: ActivityLiveTvchannelPlayerIjkBinding? = null




    /**
     * Returns whole days from oldDate to newDate, truncated toward zero: 36 hours gives 1, minus
     * 36 hours gives -1. A null date or a parse failure gives 0.
     */
    fun df(format: SimpleDateFormat, oldDate: String?, newDate: String?): Long {
        var difference: Long = 0
        try {
            difference = TimeUnit.DAYS.convert(
                format.parse(newDate!!)!!.time - format.parse(
                    oldDate!!
                )!!.time, TimeUnit.MILLISECONDS
            )
        } catch (e: Exception) {
        }
        return difference
    }

    /**
     * A null or empty id does nothing, so the labels keep the previous channel's data.
     */
    fun fetchEPGFromDB(epgChannelId : String?) {
        if (!epgChannelId.isNullOrEmpty()) {
            try {
                // Cancels the earlier load so a slower result for a previous channel cannot
                // overwrite the labels of the one just chosen.
                if (fetchEPGFromDBJOB != null) {
                    if (fetchEPGFromDBJOB!!.isActive) {
                        fetchEPGFromDBJOB?.cancel()
                        fetchEPGFromDBJOB?.cancelChildren()
                    }
                }
            } catch (e: Exception) {
            }

            // lifecycleScope cancels this load when the activity is destroyed.
            fetchEPGFromDBJOB = lifecycleScope.launch(Dispatchers.Main) {
                var channelInfo: HashMap<String?, ArrayList<String?>?>? = null

                // Load the EPG data off the main thread, then fill the labels here
                withContext(Dispatchers.IO) {
                    channelInfo = loadEpgChannelInfo(
                        this@LiveTVChannelPlayerActivityIJK,
                        epgChannelId
                    )


                }
                try {

                    // List "0" holds the current programme at index 0, its time at 1, the next
                    // programme at 3 and its time at 4. An empty list leaves every label
                    // unchanged.
                    if (channelInfo?.get("0") != null) {
                        if (channelInfo?.get("0")?.size!! > 0) {
                            if (channelInfo?.get("3") != null) {
                                if (channelInfo?.get("3")?.get(0) != null) {

                                    // A non-numeric value throws here, and the outer catch then
                                    // skips all four label updates.
                                    binding?.layoutSmartersPlayerLiveIjk?.progressBar?.progress =
                                        channelInfo?.get("3")?.get(0)!!.toInt()
                                } else {
                                    binding?.layoutSmartersPlayerLiveIjk?.progressBar?.progress = 0
                                }
                            }



                            // Each field has its own try, so a list too short for one index only
                            // resets that label to its fallback.
                            try {
                                if (channelInfo?.get("0")?.get(0) != null) {
                                    binding?.layoutSmartersPlayerLiveIjk?.tvCurrentProgram?.text =
                                        channelInfo?.get("0")?.get(0)
                                } else {
                                    binding?.layoutSmartersPlayerLiveIjk?.tvCurrentProgram?.text =
                                        resources?.getString(R.string.now_program_found)
                                }
                            } catch (e: Exception) {
                                binding?.layoutSmartersPlayerLiveIjk?.tvCurrentProgram?.text =
                                    resources?.getString(R.string.now_program_found)
                            }

                            try {
                                if (channelInfo?.get("0")?.get(1) != null) {
                                    binding?.layoutSmartersPlayerLiveIjk?.tvCurrentTime?.text =
                                        channelInfo?.get("0")?.get(1)
                                } else {
                                    binding?.layoutSmartersPlayerLiveIjk?.tvCurrentTime?.text = ""
                                }
                            } catch (e: Exception) {
                                binding?.layoutSmartersPlayerLiveIjk?.tvCurrentTime?.text = ""
                            }
                            try {
                                if (channelInfo?.get("0")?.get(3) != null) {
                                    binding?.layoutSmartersPlayerLiveIjk?.tvNextProgram?.text =
                                        channelInfo?.get("0")?.get(3)
                                } else {
                                    binding?.layoutSmartersPlayerLiveIjk?.tvNextProgram?.text =
                                        resources?.getString(R.string.now_program_found)
                                }
                            } catch (e: Exception) {
                                binding?.layoutSmartersPlayerLiveIjk?.tvNextProgram?.text =
                                    resources?.getString(R.string.now_program_found)
                            }

                            try {
                                if (channelInfo?.get("0")?.get(4) != null) {
                                    binding?.layoutSmartersPlayerLiveIjk?.tvNextProgramTime?.text =
                                        channelInfo?.get("0")?.get(4)
                                } else {
                                    binding?.layoutSmartersPlayerLiveIjk?.tvNextProgramTime?.text =
                                        ""
                                }
                            } catch (e: Exception) {
                                binding?.layoutSmartersPlayerLiveIjk?.tvNextProgramTime?.text = ""
                            }
                        }
                    }
                } catch (e: Exception) {
                }
            }
        }
    }

    fun PackageManager.getPackageInfoCompat(packageName: String, flags: Int): PackageInfo {
        // The PackageInfoFlags overload exists only from API 33. Older releases need the
        // deprecated int-flags overload.
        return if (Build.VERSION.SDK_INT >= 33) {
            getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(flags.toLong()))
        } else {
            @Suppress("DEPRECATION") getPackageInfo(packageName, flags)
        }
    }

    fun getSelectedCategoryID(): String {
        return choosedCatFromLeftList
    }

    fun getSelectedChannelStreamID(): String? {
        return currentlyPlayingChannelStreamID;
    }

}
