// Stand-in for ics-openvpn (de.blinkt.openvpn), the OpenVPN host that no registry serves and whose native
// OpenVPN process and tunnel cannot be built here. The binder interface of OpenVPNStatusService (AIDL in the real
// library; in-process here).
package de.blinkt.openvpn.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IServiceStatus extends IInterface {
    /** type 2: certificate / PKCS12 password, type 3: auth password. */
    void setCachedPassword(String uuid, int type, String password) throws RemoteException;

    abstract class Stub extends Binder implements IServiceStatus {
        public static IServiceStatus asInterface(IBinder obj) {
            return obj instanceof IServiceStatus ? (IServiceStatus) obj : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
