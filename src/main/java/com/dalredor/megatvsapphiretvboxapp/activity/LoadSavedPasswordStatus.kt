/*
 * Looks up the saved password entry for a username among the current user's stored passwords and
 * reports back through Ref holders instead of a return value.
 */
package com.dalredor.megatvsapphiretvboxapp.activity

import com.dalredor.megatvsapphiretvboxapp.utils.Common
import kotlin.jvm.internal.Ref

/**
 * Copies the first entry whose userDetail is username and whose password is non-empty. The
 * refs stay unchanged when no entry matches.
 */
private fun DashboardTVActivity.loadSavedPasswordStatus(username: String,usernameDBRef: Ref.ObjectRef<String>,passwordStatusRef: Ref.ObjectRef<String>) {

    try {
        var passwordList = Common.repo?.getAllPassword(Common.getUserID(context!!)) ?: ArrayList()
        if (!passwordList.isEmpty()) {
            for (password in passwordList) {
                if (password.userDetail == username) {
                    // Entries without a password are skipped and the search moves on to the next
                    // one.
                    if (password.userPassword.isNullOrEmpty()) {

                    } else {
                        usernameDBRef.element = password.userDetail ?: ""
                        // A blank status leaves passwordStatusRef at whatever the caller put in
                        // it, while usernameDBRef is still set.
                        if (password.passwordStatus.isNullOrEmpty()) {

                        } else {
                            passwordStatusRef.element = password.passwordStatus ?: ""
                        }
                        break
                    }
                }
            }
        }
    } catch (ignored: Exception) {
    }
}
