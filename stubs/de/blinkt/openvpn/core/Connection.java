// Stand-in for ics-openvpn (de.blinkt.openvpn), the OpenVPN host that no registry serves and whose native
// OpenVPN process and tunnel cannot be built here. One "remote" of a profile: server, port and protocol.
package de.blinkt.openvpn.core;

import java.io.Serializable;

public class Connection implements Serializable {
    private static final long serialVersionUID = 1L;
    public String mServerName = "openvpn.example.com";
    public String mServerPort = "1194";
    public boolean mUseUdp = true;
    public boolean mEnabled = true;
}
