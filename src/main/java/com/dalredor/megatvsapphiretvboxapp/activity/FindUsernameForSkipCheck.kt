package com.dalredor.megatvsapphiretvboxapp.activity

import com.dalredor.megatvsapphiretvboxapp.utils.Common
import kotlin.jvm.internal.Ref

/**
 * Keeps the last saved entry whose userDetail is username and whose password is non-empty.
 * If none match, parentalPasswordSkipStatusRef becomes false.
 */
private fun DashboardTVActivity.findUsernameForSkipCheck(
    username: String,
    usernameDBRef: Ref.ObjectRef<String>,
    parentalPasswordSkipStatusRef: Ref.BooleanRef
) {
    try {
        var passwordList = Common.repo?.getAllPassword(Common.getUserID(context!!)) ?: ArrayList()
        for (password in passwordList) {
            if (password.userDetail == username) {
                if (password.userPassword?.isEmpty()!!) {
                } else {
                    usernameDBRef.element = password.userDetail!!
                }
            }
        }
        if (usernameDBRef.element == "" && usernameDBRef.element.length == 0) {
            parentalPasswordSkipStatusRef.element = false
        }
    } catch (ignored: Exception) {
    }
}
