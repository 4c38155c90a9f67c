// Stand-in for ics-openvpn (de.blinkt.openvpn), the OpenVPN host that no registry serves and whose native
// OpenVPN process and tunnel cannot be built here. The profiles, kept in memory and saved as files (<uuid>.vp) with
// their list in preferences, plus the last connected profile.
package de.blinkt.openvpn.core;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Set;

import de.blinkt.openvpn.VpnProfile;

public class ProfileManager {
    private static final String PREFS_NAME = "VPNList";
    private static final String LAST_CONNECTED_PROFILE = "lastConnectedProfile";
    private static final String ON_BOOT_PROFILE = "onBootProfile";
    private static ProfileManager instance;
    private static VpnProfile mLastConnectedVpn;

    /** A profile handed over for one connection only. */
    public static VpnProfile tmpprofile;

    private final LinkedHashMap<String, VpnProfile> profiles = new LinkedHashMap<>();
    private Context context;

    private ProfileManager() {
    }

    public static synchronized ProfileManager getInstance(Context context) {
        if (instance == null) {
            instance = new ProfileManager();
            instance.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            instance.loadVPNList(instance.context);
        }
        return instance;
    }

    public static VpnProfile getLastConnectedVpn() {
        return mLastConnectedVpn;
    }

    public static void setConnectedVpnProfile(Context c, VpnProfile connectedProfile) {
        Preferences.getDefaultSharedPreferences(c).edit()
                .putString(LAST_CONNECTED_PROFILE, connectedProfile.getUUIDString()).apply();
        mLastConnectedVpn = connectedProfile;
    }

    public static void setConntectedVpnProfileDisconnected(Context c) {
        Preferences.getDefaultSharedPreferences(c).edit().putString(ON_BOOT_PROFILE, null).apply();
    }

    public static VpnProfile getLastConnectedProfile(Context c) {
        String uuid = Preferences.getDefaultSharedPreferences(c).getString(LAST_CONNECTED_PROFILE, null);
        return uuid != null ? get(c, uuid) : null;
    }

    public static VpnProfile get(Context context, String profileUUID) {
        if (tmpprofile != null && tmpprofile.getUUIDString().equals(profileUUID)) return tmpprofile;
        return getInstance(context).profiles.get(profileUUID);
    }

    /** Remembers the profile as the last used one. */
    public static void updateLRU(Context c, VpnProfile profile) {
        Preferences.getDefaultSharedPreferences(c).edit()
                .putString(LAST_CONNECTED_PROFILE, profile.getUUIDString()).apply();
    }

    public Collection<VpnProfile> getProfiles() {
        return profiles.values();
    }

    public VpnProfile getProfileByName(String name) {
        for (VpnProfile vpnp : profiles.values()) {
            if (vpnp.getName().equals(name)) return vpnp;
        }
        return null;
    }

    public void addProfile(VpnProfile profile) {
        profiles.put(profile.getUUIDString(), profile);
    }

    public void saveProfileList(Context context) {
        SharedPreferences sharedprefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        sharedprefs.edit().putStringSet("vpnlist", new HashSet<>(profiles.keySet())).apply();
    }

    public void saveProfile(Context context, VpnProfile profile) {
        try (ObjectOutputStream out = new ObjectOutputStream(
                new FileOutputStream(new File(context.getFilesDir(), profile.getUUIDString() + ".vp")))) {
            out.writeObject(profile);
        } catch (IOException e) {
            VpnStatus.logException("saving VPN profile", e);
            throw new RuntimeException(e);
        }
    }

    /** Removes the profile with this UUID, its file and its place in the list. */
    public void removeProfile(String uuid) {
        VpnProfile removed = profiles.remove(uuid);
        if (removed == null) return;
        //noinspection ResultOfMethodCallIgnored
        new File(context.getFilesDir(), uuid + ".vp").delete();
        saveProfileList(context);
        if (mLastConnectedVpn == removed) mLastConnectedVpn = null;
    }

    private void loadVPNList(Context context) {
        Set<String> vlist = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getStringSet("vpnlist", new HashSet<>());
        for (String vpnentry : vlist) {
            try (ObjectInputStream in = new ObjectInputStream(
                    new FileInputStream(new File(context.getFilesDir(), vpnentry + ".vp")))) {
                VpnProfile vp = (VpnProfile) in.readObject();
                profiles.put(vp.getUUIDString(), vp);
            } catch (IOException | ClassNotFoundException e) {
                VpnStatus.logException("Loading VPN List", e);
            }
        }
    }
}
