// Stand-in for ics-openvpn (de.blinkt.openvpn), the OpenVPN host that no registry serves and whose native
// OpenVPN process and tunnel cannot be built here. A VPN profile as read from an .ovpn file (see core.ConfigParser), stored
// by core.ProfileManager.
package de.blinkt.openvpn;

import android.content.Context;
import android.text.TextUtils;

import com.dalredor.megatvsapphiretvboxapp.R;

import java.io.Serializable;
import java.util.UUID;

import de.blinkt.openvpn.core.Connection;

public class VpnProfile implements Serializable {
    private static final long serialVersionUID = 7085688938959334563L;

    public static final int TYPE_CERTIFICATES = 0;
    public static final int TYPE_PKCS12 = 1;
    public static final int TYPE_KEYSTORE = 2;
    public static final int TYPE_USERPASS = 3;
    public static final int TYPE_STATICKEYS = 4;
    public static final int TYPE_USERPASS_CERTIFICATES = 5;
    public static final int TYPE_USERPASS_PKCS12 = 6;
    public static final int TYPE_USERPASS_KEYSTORE = 7;

    public static final String INLINE_TAG = "[[INLINE]]";

    public String mName;
    public String mUsername = "";
    public String mPassword = "";
    public String mProfileCreator;
    /** "sbp" for profiles handed out by the panel, else imported on the device. */
    public String profileTypeSBPOrDevice;
    public int mAuthenticationType = TYPE_CERTIFICATES;
    public String mCaFilename;
    public String mClientCertFilename;
    public String mClientKeyFilename;
    public String mPKCS12Filename;
    public String mPKCS12Password;
    public String mKeyPassword = "";
    public String mTLSAuthFilename;
    public String mCipher = "";
    public String mAuth = "";
    public boolean mUseLzo;
    public Connection[] mConnections = new Connection[0];
    public String mCustomConfigOptions = "";

    private UUID mUuid;

    public VpnProfile(String name) {
        mUuid = UUID.randomUUID();
        mName = name;
    }

    public UUID getUUID() {
        return mUuid;
    }

    public void setUUID(UUID uuid) {
        mUuid = uuid;
    }

    public String getUUIDString() {
        return mUuid.toString();
    }

    public String getName() {
        return TextUtils.isEmpty(mName) ? "No profile name" : mName;
    }

    private boolean isUserPWAuth() {
        return mAuthenticationType == TYPE_USERPASS || mAuthenticationType == TYPE_USERPASS_CERTIFICATES
                || mAuthenticationType == TYPE_USERPASS_PKCS12 || mAuthenticationType == TYPE_USERPASS_KEYSTORE;
    }

    /** An encrypted PEM private key needs its password before connecting. */
    private boolean requireTLSKeyPassword() {
        return mClientKeyFilename != null && mClientKeyFilename.contains("ENCRYPTED");
    }

    /** 0 when nothing must be asked, else the string resource of the password to ask for. */
    public int needUserPWInput(String transientCertOrPkcs12PW, String transientAuthPW) {
        if ((mAuthenticationType == TYPE_PKCS12 || mAuthenticationType == TYPE_USERPASS_PKCS12)
                && TextUtils.isEmpty(mPKCS12Password) && transientCertOrPkcs12PW == null) {
            return R.string.private_key_password;
        }
        if ((mAuthenticationType == TYPE_CERTIFICATES || mAuthenticationType == TYPE_USERPASS_CERTIFICATES)
                && requireTLSKeyPassword() && TextUtils.isEmpty(mKeyPassword) && transientCertOrPkcs12PW == null) {
            return R.string.private_key_password;
        }
        if (isUserPWAuth() && (TextUtils.isEmpty(mUsername)
                || (TextUtils.isEmpty(mPassword) && transientAuthPW == null))) {
            return R.string.stubs_vpn_password;
        }
        return 0;
    }

    /** R.string.no_error_found, or the string resource naming what the profile lacks. */
    public int checkProfile(Context context) {
        boolean anyEnabled = false;
        for (Connection c : mConnections) {
            if (c.mEnabled && !TextUtils.isEmpty(c.mServerName)) anyEnabled = true;
        }
        if (!anyEnabled) return R.string.stubs_vpn_no_remote;
        if (mAuthenticationType == TYPE_CERTIFICATES
                && (TextUtils.isEmpty(mClientCertFilename) || TextUtils.isEmpty(mClientKeyFilename))) {
            return R.string.stubs_vpn_no_cert;
        }
        if (TextUtils.isEmpty(mCaFilename) && mAuthenticationType != TYPE_STATICKEYS
                && mAuthenticationType != TYPE_PKCS12 && mAuthenticationType != TYPE_USERPASS_PKCS12) {
            return R.string.stubs_vpn_no_ca;
        }
        return R.string.no_error_found;
    }

    @Override
    public String toString() {
        return mName;
    }
}
