package com.dalredor.megatvsapphiretvboxapp.activity

import com.dalredor.megatvsapphiretvboxapp.utils.Common
import kotlin.jvm.internal.Ref

/**
 * Reads the parental code saved for this username in the current playlist (run on the IO
 * dispatcher): a non-empty saved code is copied to parentalCodeStored and marks the code as set;
 * with none saved, isParentalCodeSet becomes false so the dashboard offers the setup dialog.
 * A failed read leaves the refs as the caller set them.
 */
internal fun loadParentalCodeState(
    activity: DashboardTVActivity,
    username: String,
    parentalCodeStored: Ref.ObjectRef<String>,
    isParentalCodeSet: Ref.BooleanRef
) {
    try {
        val passwordList = Common.repo?.getAllPassword(Common.getUserID(activity.context!!)) ?: ArrayList()
        var found = false
        for (password in passwordList) {
            if (password.userDetail == username && !password.userPassword.isNullOrEmpty()) {
                parentalCodeStored.element = password.userPassword ?: ""
                found = true
            }
        }
        isParentalCodeSet.element = found
    } catch (ignored: Exception) {
    }
}
