/*
 * Reacts to incoming push message titles. The four-argument overload forwards with a null image
 * URL. A null or empty title is ignored. Either of two fixed titles, compared without regard to
 * case, marks the panel API as updated through the context stored at construction.
 */
package com.dalredor.megatvsapphiretvboxapp.utils

import android.content.Context
import android.content.Intent

class NotificationUtils(context: Context?) {


    private val TAG = NotificationUtils::class.java.simpleName
    private var mContext: Context? = null

    private val context :Context? = context


    fun showNotificationMessage(
        title: String?, message: String?, timeStamp: String?,
        intent: Intent?
    ) {
        showNotificationMessage(title, message, timeStamp, intent, null)


    }

    fun showNotificationMessage(
        title: String?, message: String?,
        timeStamp: String?, intent: Intent?, imageUrl: String?
    ) {
        SmartersLog.e("Result<<<>>>","From:")
        // Check for empty push message
        if (title.isNullOrEmpty()) return

        if (title.equals("8333whmcssmarters156168514", ignoreCase = true)
            || title.equals("This app has been updated in the background.", ignoreCase = true)
        ) {
            // A matching push title marks the panel API as updated
            Common.setSBPPanelAPIUpdateStatus(context, true)
        }
    }


}
