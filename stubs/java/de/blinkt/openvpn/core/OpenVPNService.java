// Plain stand-in for the OpenVPN library's OpenVPNService (ics-openvpn fork, not served): no OpenVPN tunnel runs here, so its status is never "connected".
package de.blinkt.openvpn.core;

public class OpenVPNService {
    public static String getStatus() {
        // Fixed here; the library reports the live state.
        return "NOPROCESS";
    }
}
