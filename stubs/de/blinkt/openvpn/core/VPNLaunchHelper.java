// Stand-in for ics-openvpn (de.blinkt.openvpn), the OpenVPN host that no registry serves and whose native
// OpenVPN process and tunnel cannot be built here. Starts OpenVPNService for a profile.
package de.blinkt.openvpn.core;

import android.content.Context;
import android.content.Intent;

import de.blinkt.openvpn.VpnProfile;

public class VPNLaunchHelper {
    public static void startOpenVpn(VpnProfile startprofile, Context context, String startReason,
                                    boolean replace_running_vpn) {
        Intent startVPN = new Intent(context, OpenVPNService.class);
        startVPN.putExtra(OpenVPNService.EXTRA_PROFILE_UUID, startprofile.getUUIDString());
        startVPN.putExtra(OpenVPNService.EXTRA_START_REASON, startReason);
        startVPN.putExtra(OpenVPNService.EXTRA_DO_NOT_REPLACE_RUNNING_VPN, !replace_running_vpn);
        if (ProfileManager.get(context, startprofile.getUUIDString()) == null) {
            ProfileManager.tmpprofile = startprofile;
        }
        context.startService(startVPN);
    }
}
