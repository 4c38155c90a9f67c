// Stand-in for ics-openvpn (de.blinkt.openvpn), the OpenVPN host that no registry serves and whose native
// OpenVPN process and tunnel cannot be built here. The apps allowed to drive the VPN API, kept in preferences.
package de.blinkt.openvpn.api;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

import de.blinkt.openvpn.core.Preferences;

public class ExternalAppDatabase {
    private static final String PREFERENCES_KEY = "allowed_apps";
    private final Context mContext;

    public ExternalAppDatabase(Context c) {
        mContext = c;
    }

    public void clearAllApiApps() {
        Preferences.getDefaultSharedPreferences(mContext).edit().remove(PREFERENCES_KEY).apply();
    }

    public void addApp(String packagename) {
        Set<String> apps = new HashSet<>(Preferences.getDefaultSharedPreferences(mContext)
                .getStringSet(PREFERENCES_KEY, new HashSet<>()));
        apps.add(packagename);
        Preferences.getDefaultSharedPreferences(mContext).edit().putStringSet(PREFERENCES_KEY, apps).apply();
    }
}
