/*
 * Stands in for the app's outside hosts (theme server api.php, config, stats, GIF CDN, legal pages) on this machine,
 * for the start and the tests; answers from the data files under stubs/localserver/data.
 *
 * POST /api.php, form fields "data" (JSON text) and "sig". The signature tells the client, as each one signs:
 *   MD5("YOUR_SIGNATURE_SALT" + data)                                   theme client  -> action get_show_type
 *   MD5(data + "_REPLACE_WITH_CONFIG_SALT")                             config client -> action get_config
 *   MD5("REPLACE_WITH_STAT_PREFIX" + data + "REPLACE_WITH_STAT_SUFFIX")  stats posts (ServerRequests.signatureForStat)
 *   MD5("SIGN_KEY_PREFIX_PLACEHOLDER" + data + "SIGN_KEY_SUFFIX_PLACEHOLDER")  install referrer post
 * A bad signature gets 403, an unknown action 400, both {"status":{"code":..,"msg":..}}.
 * GET /caller_screen/..., /files/..., /themes/...: the file under data/ of that path, else 404.
 */
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ApiServer {

    private static final File DATA = new File(System.getProperty("basedir", "."), "stubs/localserver/data");
    private static final String[] FILE_DIRS = {"/caller_screen/", "/files/", "/themes/"};
    private static final String[] MEDIA_FIELDS = {"url", "img_v", "img_h", "logo", "logo_pressed"};

    private static HttpServer server;
    private static ExecutorService executor;
    private static String base;
    private static final List<String> received = new ArrayList<>();

    /** Starts on 127.0.0.1 at the port (0: a free one) and returns its base URL; if it already runs, returns that. */
    public static synchronized String start(int port) {
        if (server != null) {
            return base;
        }
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "ApiServer");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", ApiServer::handle);
        server.start();
        synchronized (received) {
            received.clear();
        }
        base = "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
        return base;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    /** The "data" JSON text of each theme list request and stats post received since start, in order. */
    public static List<String> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            if (path.equals("/api.php") && method.equals("POST")) {
                api(ex);
            } else if (method.equals("GET") || method.equals("HEAD")) {
                file(ex, path);
            } else {
                send(ex, 405, "text/plain", "method not allowed".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void api(HttpExchange ex) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body;
        try (InputStream in = ex.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String data = form.get("data");
        JsonObject request;
        try {
            request = JsonParser.parseString(data == null ? "" : data).getAsJsonObject();
        } catch (RuntimeException e) {
            error(ex, 400, 1, "data is not a JSON object");
            return;
        }
        String sig = form.get("sig");
        String action = request.has("action") ? request.get("action").getAsString() : null;

        if (signed(sig, "YOUR_SIGNATURE_SALT" + data)) {
            if ("get_show_type".equals(action)) {
                synchronized (received) {
                    received.add(data);
                }
                themes(ex, request.has("type") ? request.get("type").getAsString() : "");
                return;
            }
        } else if (signed(sig, data + "_REPLACE_WITH_CONFIG_SALT")) {
            if ("get_config".equals(action)) {
                config(ex);
                return;
            }
        } else if (signed(sig, "REPLACE_WITH_STAT_PREFIX" + data + "REPLACE_WITH_STAT_SUFFIX")
                || signed(sig, "SIGN_KEY_PREFIX_PLACEHOLDER" + data + "SIGN_KEY_SUFFIX_PLACEHOLDER")) {
            // Stats posts (retention, activity, install referrer): every event is recorded.
            synchronized (received) {
                received.add(data);
            }
            send(ex, 200, "text/plain", "0".getBytes(StandardCharsets.UTF_8));
            return;
        } else {
            error(ex, 403, 2, "bad signature");
            return;
        }
        error(ex, 400, 1, "unknown action: " + action);
    }

    /** The themes of one type from themes.json, their relative media paths made absolute on this server. */
    private static void themes(HttpExchange ex, String type) throws IOException {
        JsonObject all = readJson("themes.json").getAsJsonObject();
        JsonArray themes = all.has(type) ? all.getAsJsonArray(type).deepCopy() : new JsonArray();
        for (JsonElement e : themes) {
            JsonObject theme = e.getAsJsonObject();
            for (String field : MEDIA_FIELDS) {
                if (theme.has(field) && !theme.get(field).getAsString().matches("^https?://.*")) {
                    theme.addProperty(field, base + "/" + theme.get(field).getAsString());
                }
            }
        }
        JsonObject status = new JsonObject();
        status.addProperty("code", 0);
        JsonObject reply = new JsonObject();
        reply.add("status", status);
        reply.add("data", themes);
        send(ex, 200, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void config(HttpExchange ex) throws IOException {
        JsonObject status = new JsonObject();
        status.addProperty("code", 0);
        status.addProperty("millisecond", System.currentTimeMillis());
        status.addProperty("encrypt", 0);
        JsonObject reply = new JsonObject();
        reply.add("status", status);
        reply.add("data", readJson("config.json"));
        send(ex, 200, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void file(HttpExchange ex, String path) throws IOException {
        File f = new File(DATA, path).getCanonicalFile();
        String served = "/" + DATA.getCanonicalFile().toPath().relativize(f.toPath()).toString().replace(File.separatorChar, '/');
        boolean inDir = false;
        for (String dir : FILE_DIRS) {
            inDir |= served.startsWith(dir);
        }
        if (!inDir || !f.isFile()) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(ex, 200, contentType(f.getName()), Files.readAllBytes(f.toPath()));
    }

    private static String contentType(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        switch (ext) {
            case "gif": return "image/gif";
            case "png": return "image/png";
            case "jpg":
            case "jpeg": return "image/jpeg";
            case "mp4": return "video/mp4";
            case "html": return "text/html; charset=utf-8";
            default: return "application/octet-stream";
        }
    }

    private static JsonElement readJson(String name) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(new File(DATA, name).toPath()), StandardCharsets.UTF_8));
    }

    private static void error(HttpExchange ex, int httpCode, int code, String msg) throws IOException {
        JsonObject status = new JsonObject();
        status.addProperty("code", code);
        status.addProperty("msg", msg);
        JsonObject reply = new JsonObject();
        reply.add("status", status);
        send(ex, httpCode, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static boolean signed(String sig, String text) {
        if (sig == null) {
            return false;
        }
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString().equalsIgnoreCase(sig);
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void send(HttpExchange ex, int code, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        boolean head = ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(code, head || body.length == 0 ? -1 : body.length);
        if (!head) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
