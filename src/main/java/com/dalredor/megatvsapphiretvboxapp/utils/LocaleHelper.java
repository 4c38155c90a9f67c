/*
 * Builds an Android LocaleList from the given array and keeps the array's order of preference.
 */
package com.dalredor.megatvsapphiretvboxapp.utils;

import android.os.LocaleList;

import java.util.Locale;

public abstract class LocaleHelper {

  public static LocaleList createLocaleList(Locale[] supportedLocales) {

    return new LocaleList(supportedLocales);

  }

}
