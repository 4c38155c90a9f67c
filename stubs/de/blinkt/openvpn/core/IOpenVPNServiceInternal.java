// Stand-in for ics-openvpn (de.blinkt.openvpn), the OpenVPN host that no registry serves and whose native
// OpenVPN process and tunnel cannot be built here. The binder interface of OpenVPNService (an AIDL interface in the real
// library; here the service and its clients share a process, so the binder is the object itself).
package de.blinkt.openvpn.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IOpenVPNServiceInternal extends IInterface {
    boolean stopVPN(boolean replaceConnection) throws RemoteException;

    abstract class Stub extends Binder implements IOpenVPNServiceInternal {
        public static IOpenVPNServiceInternal asInterface(IBinder obj) {
            return obj instanceof IOpenVPNServiceInternal ? (IOpenVPNServiceInternal) obj : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
