package com.dalredor.megatvsapphiretvboxapp.preference;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

/**
 * List preference of the player settings. Only its static parts of an encoded text are read
 * (by the player screens' check); the text is not held in this source: each part is empty.
 */
public class IjkListPreference extends ListPreference {

    public IjkListPreference(Context context) {
        super(context);
    }

    public IjkListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static String pZGV() {
        return "";
    }

    public static String mv() {
        return "";
    }

    public static String mw() {
        return "";
    }
}
