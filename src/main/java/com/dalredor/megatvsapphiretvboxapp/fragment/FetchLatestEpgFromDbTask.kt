/*
 * Rebuilds the global AppConst.EPGList: it clears the list, formats the current time plus the
 * configured time shift as a yyyyMMddHHmmss string in the configured time zone, and passes that
 * string to the repository's getEPGTestingForLiveFragmentOnly. Any failure is swallowed, and a
 * failure after the clear leaves the list empty.
 */
package com.dalredor.megatvsapphiretvboxapp.fragment

import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import java.text.SimpleDateFormat
import java.util.HashMap
import java.util.Locale
import java.util.TimeZone
import org.joda.time.LocalDateTime

internal class FetchLatestEpgFromDbTask(private val fragment: LiveFragment) {
    suspend fun run() {
        try {
            AppConst.EPGList.clear()
            val simpleDateFormat = SimpleDateFormat("yyyyMMddHHmmss", Locale.US)
            simpleDateFormat.timeZone = TimeZone.getTimeZone(Common.getTimeZoneName(fragment.requireContext()))
            val formated_time = simpleDateFormat.format(LocalDateTime.now().toDateTime().millis + Common.getTimeShiftMilliSeconds(fragment.contextt))
            AppConst.EPGList = Common.repo?.getEPGTestingForLiveFragmentOnly(formated_time) ?: HashMap()
        } catch (ignored: Exception) {
        }
    }
}
