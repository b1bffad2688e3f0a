// Plain stand-in for the V2Ray core (libv2ray's V2RayPoint), which is not served here. It does not
// proxy traffic: it reads the server's address and port from the JSON config that the app hands it,
// starts and stops, reports its state, and measures a delay by opening a real TCP connection.
package libv2ray;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.InetSocketAddress;
import java.net.Socket;

public class V2RayPoint {
    private static final int TIMEOUT_MILLIS = 3000;
    private final V2RayVPNServiceSupportsSet supportSet;
    private String configureFileContent = "";
    private volatile boolean isRunning;

    public V2RayPoint(V2RayVPNServiceSupportsSet supportSet) {
        this.supportSet = supportSet;
    }

    public void setConfigureFileContent(String content) {
        this.configureFileContent = content;
    }

    public boolean getIsRunning() {
        return isRunning;
    }

    public void runLoop() throws Exception {
        serverAddress(configureFileContent);
        isRunning = true;
        supportSet.setup(configureFileContent);
    }

    public void stopLoop() {
        if (isRunning) {
            isRunning = false;
            supportSet.shutdown();
        }
    }

    /**
     * Times a direct TCP connect, even when not running, unlike the core, which measures through
     * its proxy.
     */
    public long measureDelay() throws Exception {
        return measureOutboundDelay(configureFileContent);
    }

    /** Milliseconds that a TCP connection to the config's first outbound server takes. */
    public static long measureOutboundDelay(String config) throws Exception {
        InetSocketAddress address = serverAddress(config);
        long start = System.nanoTime();
        try (Socket socket = new Socket()) {
            socket.connect(address, TIMEOUT_MILLIS);
        }
        return (long) Math.ceil((System.nanoTime() - start) / 1_000_000.0);
    }

    private static InetSocketAddress serverAddress(String config) {
        JsonObject outbound = JsonParser.parseString(config).getAsJsonObject()
                .getAsJsonArray("outbounds").get(0).getAsJsonObject();
        JsonObject settings = outbound.getAsJsonObject("settings");
        JsonArray servers = settings.has("vnext") ? settings.getAsJsonArray("vnext") : settings.getAsJsonArray("servers");
        JsonObject server = servers.get(0).getAsJsonObject();
        return new InetSocketAddress(server.get("address").getAsString(), server.get("port").getAsInt());
    }
}
