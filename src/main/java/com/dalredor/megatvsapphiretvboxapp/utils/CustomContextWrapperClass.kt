/*
 * Builds a context whose resources and layout direction follow a chosen locale. wrap applies the
 * locale to the configuration read from the context's resources, derives a new context from that
 * configuration, and returns a plain ContextWrapper around it, not an instance of this class. If
 * anything throws, the wrapper holds the context it was given.
 */
package com.dalredor.megatvsapphiretvboxapp.utils

import android.content.Context
import android.content.ContextWrapper
import android.os.Build
import android.os.LocaleList

import java.util.Locale

class CustomContextWrapperClass(base: Context?) : ContextWrapper(base) {

    companion object {
        fun wrap(ctx: Context?, newLocale: Locale): ContextWrapper {
            var context = ctx

            // On any failure the original context is wrapped unchanged
            try {
                val res = context?.resources
                // A null ctx throws here, and the catch then leaves a wrapper around null.
                val configuration = res!!.configuration

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    configuration.setLocale(newLocale)
                    configuration.setLayoutDirection(newLocale)

                    val localeList = LocaleList(newLocale)
                    // On API 24 and later this also replaces the default locale list for the whole
                    // process, not just for the returned context.
                    LocaleList.setDefault(localeList)
                    configuration.setLocales(localeList)
                    configuration.setLayoutDirection(newLocale)

                    context = context!!.createConfigurationContext(configuration)
                } else {
                    configuration.setLocale(newLocale)
                    configuration.setLayoutDirection(newLocale)

                    context = context!!.createConfigurationContext(configuration)
                }
            } catch (e: Exception) {
            }
            return ContextWrapper(context)
        }
    }

}
