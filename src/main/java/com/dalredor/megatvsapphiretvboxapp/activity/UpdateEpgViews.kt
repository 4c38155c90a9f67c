/*
 * Fetches EPG data for a channel on the IO dispatcher, then fills the progress bar and the current
 * and next programme views on the caller's context. The map is keyed by strings: "0" holds the
 * programme list and "3" holds the progress. Each text view is set in its own try block, so a
 * failing index only resets that view to its fallback text.
 */
package com.dalredor.megatvsapphiretvboxapp.activity

import android.widget.ProgressBar
import android.widget.TextView
import com.dalredor.megatvsapphiretvboxapp.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.ArrayList

suspend fun MultiScreenIJKActivity.updateEpgViews(
    progressDialog: ProgressBar?,
    tvCurrentProgram: TextView?,
    tvCurrentProgramTime: TextView?,
    tvNextProgram: TextView?,
    tvNextProgramTime: TextView?,
    currentEpgChannelID: String?
) {
    // Load the EPG map in the background, then update the views
    val fetchedEpgMap = withContext(Dispatchers.IO) {
        fetchEpgMap(currentEpgChannelID)
    }
    try {

        // When the "0" list is missing or empty, nothing is updated and the views keep their
        // previous content.
        val liveEPGList = fetchedEpgMap?.get("0")
        if (liveEPGList != null && liveEPGList.size > 0) {
            //Move the process bar to the present time
            val updateProgress: ArrayList<String>? = fetchedEpgMap?.get("3")
            // The first "3" entry must parse as an integer, because a parse failure reaches the
            // outer catch and skips every text update.
            if (updateProgress != null) {
                if (updateProgress[0] != null) progressDialog?.progress =
                    updateProgress[0].toInt() else progressDialog?.progress = 0
            }
            try {
                // Index 0 is the current title, 1 its time, 3 the next title and 4 its time. An
                // out-of-range index falls back to the default text.
                if (liveEPGList[0] != null) tvCurrentProgram?.text =
                    liveEPGList[0] else tvCurrentProgram?.text =
                    resources?.getString(
                        R.string.now_program_found
                    )
            } catch (e: Exception) {
                tvCurrentProgram?.text =
                    resources?.getString(R.string.now_program_found)
            }
            try {
                if (liveEPGList[1] != null) tvCurrentProgramTime?.text =
                    liveEPGList[1] else tvCurrentProgramTime?.text =
                    ""
            } catch (e: Exception) {
                tvCurrentProgramTime?.text = ""
            }
            try {
                if (liveEPGList[3] != null) tvNextProgram?.text =
                    liveEPGList[3] else tvNextProgram?.text =
                    resources?.getString(
                        R.string.next_program_found
                    )
            } catch (e: Exception) {
                tvNextProgram?.text =
                    resources?.getString(R.string.next_program_found)
            }
            try {
                if (liveEPGList[4] != null) tvNextProgramTime?.text =
                    liveEPGList[4] else tvNextProgramTime?.text =
                    ""
            } catch (e: Exception) {
                tvNextProgramTime?.text = ""
            }
        }
    } catch (_: Exception) {

    }
}
