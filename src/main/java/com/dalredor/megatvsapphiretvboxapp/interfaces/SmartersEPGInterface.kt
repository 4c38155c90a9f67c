/*
 * EPG replies and failures both carry calledFrom, so one implementer can route results from
 * several callers.
 */
package com.dalredor.megatvsapphiretvboxapp.interfaces

import com.dalredor.megatvsapphiretvboxapp.model.SmartersEPGResponseModel

interface SmartersEPGInterface {
    fun onReceiveSmartersEPG(
        epgListResponse: SmartersEPGResponseModel?,
        calledFrom: String
    )

    fun onFailed(
        string: String?,
        calledFrom: String
    )
}
