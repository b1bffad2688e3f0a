// Plain stand-in for the V2Ray core's (libv2ray) callback interface: the core calls the app's VPN
// service back when it has started (setup) and when it has stopped (shutdown).
package libv2ray;

public interface V2RayVPNServiceSupportsSet {
    long setup(String parameters);

    long shutdown();
}
