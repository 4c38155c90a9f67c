// Stand-in for ics-openvpn (de.blinkt.openvpn), the OpenVPN host that no registry serves and whose native
// OpenVPN process and tunnel cannot be built here. This service brings up NO tunnel. For the profile it is started with
// it reports the OpenVPN states through VpnStatus as the real one does while it connects: it resolves the
// profile's remotes and reaches each (a TCP connect for tcp remotes; name resolution only for udp), then
// reports CONNECTED for the first one reached (meaning: server reachable, no traffic is routed), or NONETWORK
// / the failure when none is. Missing credentials report AUTH_FAILED. DISCONNECT_VPN and stopVPN report
// NOPROCESS (not connected).
package de.blinkt.openvpn.core;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import com.dalredor.megatvsapphiretvboxapp.R;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import de.blinkt.openvpn.VpnProfile;

public class OpenVPNService extends Service {
    public static final String EXTRA_PROFILE_UUID = "de.blinkt.openvpn.profileUUID";
    public static final String EXTRA_START_REASON = "de.blinkt.openvpn.startReason";
    public static final String EXTRA_DO_NOT_REPLACE_RUNNING_VPN = "de.blinkt.openvpn.DO_NOT_REPLACE_RUNNING_VPN";
    public static final String DISCONNECT_VPN = "de.blinkt.openvpn.DISCONNECT_VPN";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Thread connectThread;
    private volatile int session;

    private final IOpenVPNServiceInternal.Stub binder = new IOpenVPNServiceInternal.Stub() {
        @Override
        public boolean stopVPN(boolean replaceConnection) {
            return OpenVPNService.this.stopVPN();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && DISCONNECT_VPN.equals(intent.getAction())) {
            stopVPN();
            return START_NOT_STICKY;
        }
        String uuid = intent != null ? intent.getStringExtra(EXTRA_PROFILE_UUID) : null;
        VpnProfile profile = uuid != null ? ProfileManager.get(this, uuid) : null;
        if (profile == null) {
            VpnStatus.logError(R.string.shortcut_profile_notfound);
            return START_NOT_STICKY;
        }
        if (intent.getBooleanExtra(EXTRA_DO_NOT_REPLACE_RUNNING_VPN, false) && VpnStatus.isVPNActive()) {
            return START_NOT_STICKY;
        }
        startConnection(profile);
        return START_NOT_STICKY;
    }

    private void startConnection(VpnProfile profile) {
        final int mySession = ++session;
        ProfileManager.setConnectedVpnProfile(this, profile);
        VpnStatus.setConnectedVPNProfile(profile.getUUIDString());
        VpnStatus.updateStateString("VPN_GENERATE_CONFIG", "", R.string.state_connecting, ConnectionStatus.LEVEL_START);
        connectThread = new Thread(() -> connect(profile, mySession), "OpenVPN stand-in");
        connectThread.setDaemon(true);
        connectThread.start();
    }

    private void post(int mySession, Runnable r) {
        mainHandler.post(() -> {
            if (mySession == session) r.run();
        });
    }

    private void connect(VpnProfile profile, int mySession) {
        String authPw = OpenVPNStatusService.getCachedPassword(profile.getUUIDString(), 3);
        boolean userPass = profile.mAuthenticationType == VpnProfile.TYPE_USERPASS
                || profile.mAuthenticationType == VpnProfile.TYPE_USERPASS_CERTIFICATES
                || profile.mAuthenticationType == VpnProfile.TYPE_USERPASS_PKCS12
                || profile.mAuthenticationType == VpnProfile.TYPE_USERPASS_KEYSTORE;
        Exception lastError = null;
        for (Connection c : profile.mConnections) {
            if (!c.mEnabled) continue;
            post(mySession, () -> VpnStatus.updateStateString("RESOLVE", c.mServerName, R.string.state_connecting,
                    ConnectionStatus.LEVEL_CONNECTING_NO_SERVER_REPLY_YET));
            try {
                InetAddress address = InetAddress.getByName(c.mServerName);
                int port = Integer.parseInt(c.mServerPort.trim());
                if (!c.mUseUdp) {
                    post(mySession, () -> VpnStatus.updateStateString("TCP_CONNECT", "", R.string.state_connecting,
                            ConnectionStatus.LEVEL_CONNECTING_NO_SERVER_REPLY_YET));
                    try (Socket socket = new Socket()) {
                        socket.connect(new InetSocketAddress(address, port), 10000);
                    }
                }
                post(mySession, () -> VpnStatus.updateStateString("WAIT", "", R.string.state_connecting,
                        ConnectionStatus.LEVEL_CONNECTING_SERVER_REPLIED));
                if (userPass && (TextUtils.isEmpty(profile.mUsername)
                        || (TextUtils.isEmpty(profile.mPassword) && TextUtils.isEmpty(authPw)))) {
                    post(mySession, () -> VpnStatus.updateStateString("AUTH_FAILED", "", R.string.state_auth_failed,
                            ConnectionStatus.LEVEL_AUTH_FAILED));
                    return;
                }
                post(mySession, () -> VpnStatus.updateStateString("AUTH", "", R.string.state_connecting,
                        ConnectionStatus.LEVEL_CONNECTING_SERVER_REPLIED));
                post(mySession, () -> VpnStatus.updateStateString("CONNECTED",
                        "SUCCESS," + address.getHostAddress() + "," + c.mServerPort,
                        R.string.state_connected_not_translatable, ConnectionStatus.LEVEL_CONNECTED));
                return;
            } catch (Exception e) {
                lastError = e;
                VpnStatus.logException("connecting to " + c.mServerName, e);
            }
        }
        final String reason = lastError != null ? lastError.getMessage() : "no remote";
        post(mySession, () -> VpnStatus.updateStateString("NONETWORK", reason == null ? "" : reason,
                R.string.state_connecting, ConnectionStatus.LEVEL_NONETWORK));
    }

    private boolean stopVPN() {
        boolean wasActive = VpnStatus.isVPNActive();
        session++;
        VpnStatus.updateStateString("NOPROCESS", "", R.string.state_stopped, ConnectionStatus.LEVEL_NOTCONNECTED);
        stopSelf();
        return wasActive;
    }
}
