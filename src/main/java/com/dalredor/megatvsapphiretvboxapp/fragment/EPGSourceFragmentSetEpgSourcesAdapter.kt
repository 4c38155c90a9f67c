/*
 * Refreshes EPG source state through caller-owned Ref holders used as out-parameters. It stores
 * all sources from Common.repo and takes the first active source's idAuto as the current id. It
 * also sets an availability flag and that source's count of channels with EPG, which is -1 when
 * Common.repo is null.
 */
package com.dalredor.megatvsapphiretvboxapp.fragment

import com.dalredor.megatvsapphiretvboxapp.model.EPGSourcesModel
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import kotlin.jvm.internal.Ref

internal fun updateEpgSourceState(
    allEPGSources: Ref.ObjectRef<ArrayList<EPGSourcesModel>?>,
    sourceRef: Ref.ObjectRef<String?>,
    isSourceAvailable: Ref.BooleanRef,
    epgChannelsCountForCurrentSourceRef: Ref.IntRef,
) {
    try {
        allEPGSources.element = Common.repo?.getEpgSources()
        val sources = allEPGSources.element
        if (sources != null) {
            if (sources.size > 0) {
                val activeSources = Common.repo?.getActiveEPGSource()
                if (activeSources != null && activeSources.size > 0) {
                    // With no active source, the id already in sourceRef is kept.
                    sourceRef.element = activeSources[0].idAuto.toString()
                }
                isSourceAvailable.element = true
            } else {
                isSourceAvailable.element = false
            }
        } else {
            isSourceAvailable.element = false
        }
        epgChannelsCountForCurrentSourceRef.element =
            Common.repo?.getTotalNumberOFChannelsWithEPG(sourceRef.element ?: "") ?: -1
    } catch (e: Exception) {
        // Only the flag is reset; values set before the failure stay.
        isSourceAvailable.element = false
    }
}
