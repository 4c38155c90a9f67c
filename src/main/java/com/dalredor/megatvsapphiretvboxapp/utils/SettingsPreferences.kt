/*
 * Gives Java and Kotlin code one shared way to open the app's private settings preferences file.
 */
package com.dalredor.megatvsapphiretvboxapp.utils

import android.content.Context
import android.content.SharedPreferences

/** The settings preferences (AppConst.SETTINGS_SHARED_PREFERENCE). */
object SettingsPreferences {
    /**
     * JvmStatic lets Java callers skip the INSTANCE reference.
     */
    @JvmStatic
    fun getPreferences(context: Context): SharedPreferences =
        context.getSharedPreferences(AppConst.SETTINGS_SHARED_PREFERENCE, Context.MODE_PRIVATE)
}
