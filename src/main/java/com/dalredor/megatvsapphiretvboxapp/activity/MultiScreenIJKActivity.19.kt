package com.dalredor.megatvsapphiretvboxapp.activity

import android.content.Context
import android.content.DialogInterface
import android.view.KeyEvent
import android.view.View
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.RelativeLayout
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import java.text.SimpleDateFormat

/**
 * Hosts a multi-screen player screen with a settings box and a program guide lookup per channel.
 */
class MultiScreenIJKActivity : BaseActivity() {
    private var programTimeFormat: SimpleDateFormat? = null

    private var viewDialogShadow: View? = null

    private var settingsBoxFinal: RelativeLayout? = null
    private var settingsBoxFadeIn: Animation? = null
    private var ivCloseSettingsBoxFinal: ImageView? = null
    var context: Context? = null

    /**
     * Shows the shadow view before the dialog and hides it again on dismiss, so the shadow is
     * visible exactly while the dialog is open.
     */
    private fun showMaxConnectionsReachedDialog() {
        viewDialogShadow?.visibility = View.VISIBLE

        val customDialogMaxConnectionsReached = CustomDialogMaxConnectionsReached(this)
        customDialogMaxConnectionsReached.show()

        customDialogMaxConnectionsReached.setOnDismissListener { dialog -> viewDialogShadow?.visibility = View.GONE }

        // Returning false leaves every key unconsumed, so the dialog's default key handling, such
        // as back to dismiss, still applies.
        customDialogMaxConnectionsReached.setOnKeyListener(object : DialogInterface.OnKeyListener {
            override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
                return false
            }
        })
    }

    private fun showSettingsBox() {
        // Only starts the fade-in while the box is gone, so repeated calls don't restart the
        // animation on a box already shown.
        if (settingsBoxFinal != null && settingsBoxFinal?.visibility == View.GONE) {
            settingsBoxFinal?.startAnimation(settingsBoxFadeIn)
            settingsBoxFinal?.visibility = View.VISIBLE
            ivCloseSettingsBoxFinal?.requestFocus()
        }
    }

    /**
     * Returns keys "0", "1" and "3". A null repo, a null or empty id, or no visible event gives
     * three empty lists.
     */
    fun showEPGAsync(epgChannelID: String?): HashMap<String, ArrayList<String?>> {
        val programTimes = ArrayList<String?>()
        val programNames = ArrayList<String?>()
        val programProgressesPercentageLeft = ArrayList<String?>()
        val programsProgressPercentageLeft = HashMap<String, ArrayList<String?>>()
        if (Common.repo != null && epgChannelID != null && epgChannelID != "") {

            val epg = Common.repo?.getEPG(epgChannelID)

            if (epg != null && !epg.isEmpty()) {

                var programStart: String?
                var programEnd: String?
                var programName: String?
                var programDescription: String?
                var programProgressPercentageLeft: Int
                // Uses only the first visible event and up to three entries after it, then stops
                // at the break.
                for (i in 0 until epg.size) {
                    programStart = epg[i].start
                    programEnd = epg[i].stop
                    programName = epg[i].title
                    programDescription = epg[i].desc

                    var startTime = Common.epgTimeConverter(programStart, context)
                    var endTime = Common.epgTimeConverter(programEnd, context)
                    if (Common.isEventVisible(startTime, endTime, context)) { // don't show passed events

                        programProgressPercentageLeft = Common.getPercentageLeft(startTime, endTime, context)
                        // Skips the "now" block when the value is 0 or 100. For example, 30 left
                        // stores "70" under key "3".
                        if (programProgressPercentageLeft != 0 && 100 - programProgressPercentageLeft != 0)
                            if (programName != null && programName != "") {
                                programProgressesPercentageLeft.add(0, (100 - programProgressPercentageLeft).toString() + "")
                                programTimes.add(0, resources?.getString(R.string.now) + " " + programName)
                                programTimes.add(1, programTimeFormat?.format(startTime) + " - " + programTimeFormat?.format(endTime))
                                programTimes.add(2, programDescription)
                            }

                        programNames.add(0, programTimeFormat?.format(startTime) + " - " + programTimeFormat?.format(endTime))
                        programNames.add(1, programName)
                        programNames.add(2, programDescription)

                        if (i + 1 < epg.size) {
                            // the "next" entry is only shown when the current one was shown
                            val currentProgramName = programName

                            programStart = epg[i + 1].start
                            programEnd = epg[i + 1].stop
                            programName = epg[i + 1].title
                            programDescription = epg[i + 1].desc

                            startTime = Common.epgTimeConverter(programStart, context)
                            endTime = Common.epgTimeConverter(programEnd, context)

                            // Must match the check above: add(3) on a list shorter than 3 throws
                            // IndexOutOfBoundsException.
                            if (programProgressPercentageLeft != 0 && 100 - programProgressPercentageLeft != 0
                                && currentProgramName != null && currentProgramName != "") {
                                programTimes.add(3, resources?.getString(R.string.next) + " " + programName)
                                programTimes.add(4, programTimeFormat?.format(startTime) + " - " + programTimeFormat?.format(endTime))
                                programTimes.add(5, programDescription)
                            }

                            programNames.add(3, programTimeFormat?.format(startTime) + " - " + programTimeFormat?.format(endTime))
                            programNames.add(4, programName)
                            programNames.add(5, programDescription)
                        }

                        // Index 6 is valid here because i + 2 < size implies the block for i + 1
                        // already filled slots 3 to 5.
                        if (i + 2 < epg.size) {
                            programStart = epg[i + 2].start
                            programEnd = epg[i + 2].stop
                            programName = epg[i + 2].title
                            programDescription = epg[i + 2].desc

                            startTime = Common.epgTimeConverter(programStart, context)
                            endTime = Common.epgTimeConverter(programEnd, context)

                            programNames.add(6, programTimeFormat?.format(startTime) + " - " + programTimeFormat?.format(endTime))
                            programNames.add(7, programName)
                            programNames.add(8, programDescription)
                        }

                        if (i + 3 < epg.size) {
                            programStart = epg[i + 3].start
                            programEnd = epg[i + 3].stop
                            programName = epg[i + 3].title
                            programDescription = epg[i + 3].desc

                            startTime = Common.epgTimeConverter(programStart, context)
                            endTime = Common.epgTimeConverter(programEnd, context)

                            programNames.add(9, programTimeFormat?.format(startTime) + " - " + programTimeFormat?.format(endTime))
                            programNames.add(10, programName)
                            programNames.add(11, programDescription)
                        }
                        break
                    }
                }
            }
        }

        programsProgressPercentageLeft["0"] = programTimes
        programsProgressPercentageLeft["1"] = programNames
        programsProgressPercentageLeft["3"] = programProgressesPercentageLeft

        return programsProgressPercentageLeft
    }

}
