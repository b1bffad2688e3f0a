// Local stand-in for the app's backends: the API server (GET api/v1/init, GET api/v1/sync), the earlier version's config server (GET /free_dom), and the ping URL, flag images and popup page that those configs name; it serves the JSON data files in stubs/backend/data beside it.
package com.obvibex.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One small HTTP server on 127.0.0.1 (ephemeral port) plus two TCP listeners that play "VPN servers".
 *
 * <p>Routes: {@code /api/v1/init}, {@code /api/v1/sync} (JSON), {@code /free_dom} (earlier version's config,
 * AES/ECB hex), {@code /ping} ("pong"), {@code /flags/<cc>.png} (the PNG of {@code data/flags}, one solid colour a
 * country), {@code /popup} (HTML), else 404.
 *
 * <p>Data files are read from {@code stubs/backend/data} on every request (found from the system property
 * {@code localbackend.data}, else by walking up from the working directory or from this class's location).
 * At serve time: {@code {{host}} {{port1}} {{port2}} {{closed_port}} {{backend}}} are replaced; any string
 * {@code "vmess-json:{...}"} becomes {@code vmess://} + Base64 of that JSON; a {@code conns[].address} given
 * as a JSON object becomes its JSON text; in API answers every {@code servers[].link},
 * {@code checker-servers[].link} and {@code config.tdl} is encrypted the way the app's {@code Util.decrypt} /
 * {@code EnigmaUtils} reads it; the {@code /free_dom} body is encrypted as {@code MyApplication.decrypt} reads it.
 */
public final class LocalBackend {

    /** Seed of the /free_dom key (the earlier version's {@code Variables.getDex()} returns the same). */
    public static final String CONFIG_SEED = "0bv1b3x-fr33-d0m";
    public static final String HOST = "127.0.0.1";

    private static final String POPUP = "<!doctype html><html><head><title>Local popup</title></head>"
            + "<body><h1>Local popup</h1><p>Served by the local backend.</p></body></html>";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final Path dataDir;
    private final HttpServer http;
    private final ExecutorService pool;
    private final ServerSocket vpn1;
    private final ServerSocket vpn2;
    private final int closedPort;
    private final List<Socket> accepted = Collections.synchronizedList(new ArrayList<>());
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, Map<String, String>> headers = new ConcurrentHashMap<>();
    /** endpoint -> {status, data file}; a missing entry for a known endpoint means "down". */
    private final Map<String, Object[]> answers = new ConcurrentHashMap<>();
    private final Map<String, Boolean> down = new ConcurrentHashMap<>();

    private LocalBackend(Path dataDir) throws IOException {
        this.dataDir = dataDir;
        answers.put("init", new Object[]{200, "init.json"});
        answers.put("sync", new Object[]{200, "sync.json"});
        answers.put("free_dom", new Object[]{200, "free_dom.json"});
        InetAddress lo = InetAddress.getByName(HOST);
        vpn1 = listen(lo);
        vpn2 = listen(lo);
        try (ServerSocket s = new ServerSocket(0, 1, lo)) {
            closedPort = s.getLocalPort();
        }
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "local-backend");
            t.setDaemon(true);
            return t;
        });
        http = HttpServer.create(new InetSocketAddress(lo, 0), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    public static LocalBackend start() throws IOException {
        return new LocalBackend(findDataDir());
    }

    public String apiUrl() { return configAddress() + "/api/v1/"; }

    public String configAddress() { return "http://" + HOST + ":" + http.getAddress().getPort(); }

    public int port1() { return vpn1.getLocalPort(); }

    public int port2() { return vpn2.getLocalPort(); }

    public int closedPort() { return closedPort; }

    /** From now on {@code endpoint} ("init", "sync", "free_dom") answers {@code status} with {@code dataFile} (null: empty body). */
    public void answer(String endpoint, int status, String dataFile) {
        down.remove(endpoint);
        answers.put(endpoint, new Object[]{status, dataFile});
    }

    /** From now on {@code endpoint} drops the connection without a response (the client sees an IOException). */
    public void down(String endpoint) { down.put(endpoint, true); }

    /** Every request received, as "METHOD /raw/path?rawQuery" ("?rawQuery" only when there is a query). */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** Headers of the last request to {@code endpoint} ("init", "sync", "free_dom", "ping", "flags", "popup"). */
    public Map<String, String> lastHeaders(String endpoint) {
        return headers.getOrDefault(endpoint, Collections.emptyMap());
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        closeQuietly(vpn1);
        closeQuietly(vpn2);
        synchronized (accepted) {
            for (Socket s : accepted) closeQuietly(s);
            accepted.clear();
        }
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            String query = ex.getRequestURI().getRawQuery();
            requests.add(ex.getRequestMethod() + " " + path + (query == null ? "" : "?" + query));
            String endpoint = path.equals("/free_dom") ? "free_dom"
                    : path.startsWith("/api/v1/") ? path.substring(8)
                    : path.startsWith("/flags/") ? "flags" : path.substring(1);
            Map<String, String> h = new HashMap<>();
            ex.getRequestHeaders().forEach((k, v) -> h.put(k.toLowerCase(Locale.ROOT), v.isEmpty() ? "" : v.get(0)));
            headers.put(endpoint, h);

            if (down.containsKey(endpoint)) {
                ex.close(); // no response headers sent: the server just drops the connection
                return;
            }
            if (path.equals("/api/v1/init") || path.equals("/api/v1/sync")) {
                Object[] answer = answers.get(endpoint);
                send(ex, (Integer) answer[0], "application/json; charset=utf-8", apiBody((String) answer[1]));
            } else if (path.equals("/free_dom")) {
                Object[] answer = answers.get(endpoint);
                byte[] body = answer[1] == null ? new byte[0] : encryptConfig(dataText((String) answer[1]))
                        .getBytes(StandardCharsets.US_ASCII);
                send(ex, (Integer) answer[0], "text/plain; charset=utf-8", body);
            } else if (path.equals("/ping")) {
                send(ex, 200, "text/plain; charset=utf-8", "pong".getBytes(StandardCharsets.US_ASCII));
            } else if (path.matches("/flags/[A-Za-z]{2}\\.png") && Files.exists(flag(path))) {
                send(ex, 200, "image/png", Files.readAllBytes(flag(path)));
            } else if (path.equals("/popup")) {
                send(ex, 200, "text/html; charset=utf-8", POPUP.getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.US_ASCII));
            }
        } catch (Exception e) {
            e.printStackTrace();
            ex.close();
        }
    }

    /** The flag file of {@code data/flags} that a {@code /flags/<cc>.png} path names (lower-case code). */
    private Path flag(String path) {
        return dataDir.resolve(path.substring(1).toLowerCase(Locale.ROOT));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(body);
        }
    }

    // ---------------------------------------------------------------- data

    private byte[] apiBody(String file) throws Exception {
        if (file == null) return new byte[0];
        String text = dataText(file);
        try {
            JsonElement root = JsonParser.parseString(text);
            if (root.isJsonObject()) {
                JsonObject o = root.getAsJsonObject();
                encryptLinks(o, "servers");
                encryptLinks(o, "checker-servers");
                if (o.has("config") && o.getAsJsonObject("config").has("tdl")) {
                    JsonObject c = o.getAsJsonObject("config");
                    c.addProperty("tdl", encryptLink(c.get("tdl").getAsString()));
                }
            }
            text = GSON.toJson(root);
        } catch (RuntimeException notJson) {
            // serve the text as it is
        }
        return text.getBytes(StandardCharsets.UTF_8);
    }

    private static void encryptLinks(JsonObject o, String key) throws Exception {
        if (!o.has(key) || !o.get(key).isJsonArray()) return;
        for (JsonElement e : o.getAsJsonArray(key)) {
            JsonObject item = e.getAsJsonObject();
            if (item.has("link")) item.addProperty("link", encryptLink(item.get("link").getAsString()));
        }
    }

    /** The data file's text with placeholders replaced and vmess-json / object addresses expanded. */
    private String dataText(String file) throws IOException {
        try {
            return GSON.toJson(expand(data(file), null));
        } catch (RuntimeException notJson) {
            return placeholders(file);
        }
    }

    /** A data file's JSON; one with {@code "extends": "<file>"} is that file with its own keys laid over it. */
    private JsonElement data(String file) throws IOException {
        JsonElement json = JsonParser.parseString(placeholders(file));
        if (json.isJsonObject() && json.getAsJsonObject().has("extends")) {
            JsonObject own = json.getAsJsonObject();
            JsonObject base = data(own.remove("extends").getAsString()).getAsJsonObject();
            merge(base, own);
            return base;
        }
        return json;
    }

    private static void merge(JsonObject base, JsonObject over) {
        for (Map.Entry<String, JsonElement> en : over.entrySet()) {
            JsonElement into = base.get(en.getKey());
            if (into != null && into.isJsonObject() && en.getValue().isJsonObject()) {
                merge(into.getAsJsonObject(), en.getValue().getAsJsonObject());
            } else {
                base.add(en.getKey(), en.getValue());
            }
        }
    }

    private String placeholders(String file) throws IOException {
        return new String(Files.readAllBytes(dataDir.resolve(file)), StandardCharsets.UTF_8)
                .replace("{{host}}", HOST)
                .replace("{{port1}}", String.valueOf(port1()))
                .replace("{{port2}}", String.valueOf(port2()))
                .replace("{{closed_port}}", String.valueOf(closedPort))
                .replace("{{backend}}", configAddress());
    }

    private static JsonElement expand(JsonElement e, String key) {
        if (e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject();
            for (Map.Entry<String, JsonElement> en : o.entrySet()) en.setValue(expand(en.getValue(), en.getKey()));
            if (o.has("no") && o.has("address") && !o.get("address").isJsonPrimitive()) {
                o.addProperty("address", GSON.toJson(o.get("address"))); // conns[] custom config as a string
            }
        } else if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            for (int i = 0; i < a.size(); i++) a.set(i, expand(a.get(i), null));
        } else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()
                && e.getAsString().startsWith("vmess-json:")) {
            String json = GSON.toJson(JsonParser.parseString(e.getAsString().substring(11)));
            return new JsonPrimitive("vmess://" + Base64.getEncoder()
                    .encodeToString(json.getBytes(StandardCharsets.UTF_8)));
        }
        return e;
    }

    // ---------------------------------------------------------------- ciphers

    /** What {@code EnigmaUtils.decrypt(Base64.decode(s))} reads: AES/CBC/PKCS5, key 32 x '0', zero IV, Base64. */
    public static String encryptLink(String plain) throws Exception {
        byte[] key = "00000000000000000000000000000000".getBytes(StandardCharsets.US_ASCII);
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[16]));
        return Base64.getEncoder().encodeToString(c.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
    }

    /** What {@code MyApplication.decrypt(CONFIG_SEED, hex)} reads: AES/ECB/PKCS5(=7), key MD5(seed), lower-case hex. */
    public static String encryptConfig(String plain) throws Exception {
        byte[] key = MessageDigest.getInstance("MD5").digest(CONFIG_SEED.getBytes(StandardCharsets.UTF_8));
        Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
        StringBuilder hex = new StringBuilder();
        for (byte b : c.doFinal(plain.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
        return hex.toString();
    }

    // ---------------------------------------------------------------- sockets and files

    private ServerSocket listen(InetAddress lo) throws IOException {
        ServerSocket s = new ServerSocket(0, 50, lo);
        Thread t = new Thread(() -> {
            while (!s.isClosed()) {
                try {
                    accepted.add(s.accept()); // kept open until stop()
                } catch (IOException closed) {
                    return;
                }
            }
        }, "local-vpn-" + s.getLocalPort());
        t.setDaemon(true);
        t.start();
        return s;
    }

    private static Path findDataDir() throws IOException {
        String p = System.getProperty("localbackend.data");
        if (p != null) return Paths.get(p);
        List<Path> starts = new ArrayList<>();
        starts.add(Paths.get("").toAbsolutePath());
        try {
            starts.add(Paths.get(LocalBackend.class.getProtectionDomain().getCodeSource().getLocation().toURI()));
        } catch (Exception ignore) {
            // no code source: rely on the working directory
        }
        for (Path start : starts) {
            for (Path d = start; d != null; d = d.getParent()) {
                Path c = d.resolve("stubs/backend/data");
                if (Files.isDirectory(c)) return c;
            }
        }
        throw new IOException("stubs/backend/data not found; set -Dlocalbackend.data=<dir>");
    }

    private static void closeQuietly(AutoCloseable c) {
        try {
            c.close();
        } catch (Exception ignore) {
            // already closed
        }
    }
}
