/*
 * Applies a theme to the given Context by name. Only "default" changes anything, by setting
 * R.style.AppTheme.
 */
package com.dalredor.megatvsapphiretvboxapp.utils;

import android.content.Context;

import com.dalredor.megatvsapphiretvboxapp.R;


public class ThemeManager {

  public static void setCustomizedThemes(Context context, String selectedTheme) {
    // A null name throws NullPointerException; unknown names leave the theme unchanged.
    switch (selectedTheme) {

      case "red" :
        break;

      case "green" :
        break;

      case "default" :
        context.setTheme(R.style.AppTheme);
        break;

    }
  }

}
