package com.dalredor.megatvsapphiretvboxapp.activity

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import android.view.View
import android.view.animation.Animation
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch

class MultiScreenIJKActivity : BaseActivity() {

    private var headerFooterFinal: LinearLayout? = null

    private var blockAllDPADEvents = false
    private var blockLeftRightDPADEvent = false
    private var fade_in: Animation? = null
    private var fade_out: Animation? = null

    // Toggle the top and bottom control bars.
    private fun toggleHeaderAndFooter() {

        stopHeaderFooterRunnable()

        // A null bar counts as hidden and goes to the show branch.
        if (headerFooterFinal != null && headerFooterFinal!!.visibility == View.VISIBLE) {
            hideHeaderFooter(headerFooterFinal!!)
        } else {
            showHeaderFooter(headerFooterFinal)
            // Only showing the bars schedules an auto hide.
            autoHideAfterFewSeconds(3000)
        }

    }

    /**
     * Holds the last box toggled, from 1 to 4. It stays 0 until a box is toggled.
     */
    private var boxIDToMuteUnmute = 0

    // Find which box currently has focus and toggle its mute state.
    fun checkCurrentBoxFocusAndMuteUmute() {

        // Only focused views tagged app_video_box_1 to app_video_box_4 are handled. Any other
        // focus leaves boxIDToMuteUnmute unchanged and toggles nothing.
        if (currentFocus != null && currentFocus!!.getTag() != null && currentFocus!!.getTag().equals("app_video_box_1")) {

            boxIDToMuteUnmute = 1

            muteUnmute(1)

        } else if (currentFocus != null && currentFocus!!.getTag() != null && currentFocus!!.getTag().equals("app_video_box_2")) {

            boxIDToMuteUnmute = 2

            muteUnmute(2)

        } else if (currentFocus != null && currentFocus!!.getTag() != null && currentFocus!!.getTag().equals("app_video_box_3")) {

            boxIDToMuteUnmute = 3

            muteUnmute(3)

        } else if (currentFocus != null && currentFocus!!.getTag() != null && currentFocus!!.getTag().equals("app_video_box_4")) {

            boxIDToMuteUnmute = 4

            muteUnmute(4)

        }

    }

    // Return the first install time of the given app, or 0 if it is unknown.
    fun cit(context: Context?): Long {
        try {

            // A null context returns 0, and so does a package that cannot be found.
            context?.packageManager?.getPackageInfoCompat(context.packageName, 0)?.firstInstallTime
                ?.let { timestamp ->

                    return timestamp

                }

        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return 0
    }

    // Compute whole days between two date strings in SimpleDateFormat.
    fun df(fr: SimpleDateFormat?, oldDate: String?, newDate: String?):Long {
        try {

            // Truncates toward zero, so 36 hours apart gives 1. The result is negative when
            // newDate is earlier. A null format, a null string or a parse failure returns 0
            // through the catch.
            return TimeUnit.DAYS.convert(fr?.parse(newDate!!)!!.time - fr.parse(oldDate!!)!!.time, TimeUnit.MILLISECONDS)

        } catch (e: Exception) {

        }

        return 0
    }

    private var fetchEPGFromDBJOB:Job? = null

    // Cancel any running EPG load and start a new one for the given channel.
    fun fetchEPGFromDB(epgChannelId:String?, progressBar: ProgressBar?, tvCurrentProgram: TextView?,
                       tvCurrentProgramTime: TextView?, tvNextProgram:TextView?,
                       tvNextProgramTime:TextView?) {

        try{
                // Cancel the previous load so only the most recently requested channel's load
                // keeps running.
                if(fetchEPGFromDBJOB!= null && fetchEPGFromDBJOB!!.isActive){

                    fetchEPGFromDBJOB?.cancel()
                    fetchEPGFromDBJOB?.cancelChildren()

                }
            }catch (e: Exception){

            }

        // Runs off the main thread and is cancelled with the activity's lifecycle.
        fetchEPGFromDBJOB = lifecycleScope.launch(Dispatchers.IO) {

           fetchEPGFromDBInternal(progressBar,tvCurrentProgram,this@MultiScreenIJKActivity,
               tvCurrentProgramTime,tvNextProgram,tvNextProgramTime,epgChannelId)

        }
    }

    fun getBlockLeftRightDPADEvent(): Boolean {
        return blockLeftRightDPADEvent
    }

    fun getBlockAllDPADEvents(): Boolean {
        return blockAllDPADEvents
    }

    fun getFade_out(): Animation? {
        return fade_out
    }

    fun getFade_in(): Animation? {
        return fade_in
    }

    fun getFr(): SimpleDateFormat? {
        return fr
    }

    private var fr: SimpleDateFormat? = null

    private var df: DateFormat? = null

    // Get package info through the API that matches the device's SDK level.
    @Throws(PackageManager.NameNotFoundException::class)
    fun PackageManager.getPackageInfoCompat(packageName: String, flags: Int): PackageInfo =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // API 33 and above take PackageInfoFlags, so the int flags are widened to Long. Older
            // levels keep the deprecated int overload.
            getPackageInfo(
                packageName,
                PackageManager.PackageInfoFlags.of(flags.toLong())
            )
        } else {
            @Suppress("DEPRECATION")
            getPackageInfo(packageName, flags)
        }

}
