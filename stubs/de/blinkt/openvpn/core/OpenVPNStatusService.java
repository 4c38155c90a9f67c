// Stand-in for ics-openvpn (de.blinkt.openvpn), the OpenVPN host that no registry serves and whose native
// OpenVPN process and tunnel cannot be built here. The status service: clients hand it cached passwords for a profile.
package de.blinkt.openvpn.core;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

public class OpenVPNStatusService extends Service {
    private static final Map<String, String> cachedPasswords = new HashMap<>();

    /** The password cached for (uuid, type), or null; type 2: certificate / PKCS12, 3: auth. */
    static synchronized String getCachedPassword(String uuid, int type) {
        return cachedPasswords.get(uuid + ":" + type);
    }

    private final IServiceStatus.Stub binder = new IServiceStatus.Stub() {
        @Override
        public void setCachedPassword(String uuid, int type, String password) {
            synchronized (OpenVPNStatusService.class) {
                cachedPasswords.put(uuid + ":" + type, password);
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
