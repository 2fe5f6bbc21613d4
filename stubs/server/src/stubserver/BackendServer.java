// Stand-in for the app's backend (replaced here): the HTTP/HTTPS server answering every host the app
// fetches from, plus the Firebase Remote Config and Storage stand-ins' host and a control host for tests.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Serves a single handler for every path on an HTTP and an HTTPS listener, each with eight worker
 * threads; main loads the TLS key from the PKCS12 keystore named by the stub.keystore property and
 * runs until stdin reaches its end. Each exchange is read into a Req and answered while holding
 * this server's lock, so the request log, the failing list and the Store see one request at a
 * time. Control-host requests list the log, reset all state, or make the next request whose URL
 * contains a given part answer 503 once. Any other request is logged first, then checked against
 * those parts, then answered by the Firebase handler, by a media placeholder or by
 * Routes.dispatch, with a 404 when none answers. A Routes.ApiError keeps its status, any other
 * exception becomes a 500 JSON error, and a HEAD request gets headers only.
 */
public final class BackendServer {
    static final String FIREBASE = "firebase.example";
    static final String CONTROL = "control.stub.example";
    static final Set<String> MEDIA = Set.of("media.assets.example", "logos.assets.example", "templates.example",
            "storage.example", "assets.example", "cdn.example");

    /** One request: query and form fields decoded, p() looks in the form first, then the query. */
    static final class Req {
        final String method, scheme, host, path, rawQuery, body;
        final byte[] bytes;
        final Map<String, String> query, form;
        private final HttpExchange ex;

        Req(HttpExchange ex, byte[] bytes) {
            this.ex = ex;
            this.bytes = bytes;
            method = ex.getRequestMethod();
            scheme = ex instanceof HttpsExchange ? "https" : "http";
            String h = String.valueOf(ex.getRequestHeaders().getFirst("Host")).toLowerCase();
            host = h.replaceAll(":\\d+$", "");
            path = ex.getRequestURI().getRawPath();
            rawQuery = ex.getRequestURI().getRawQuery();
            body = new String(bytes, StandardCharsets.UTF_8);
            query = decode(rawQuery);
            form = header("Content-Type").startsWith("application/x-www-form-urlencoded") ? decode(body) : Map.of();
        }

        String p(String name) {
            return form.getOrDefault(name, query.getOrDefault(name, ""));
        }

        String header(String name) {
            String v = ex.getRequestHeaders().getFirst(name);
            return v == null ? "" : v;
        }

        String url() {
            return scheme + "://" + host + path + (rawQuery == null ? "" : "?" + rawQuery);
        }

        private static Map<String, String> decode(String s) {
            Map<String, String> m = new LinkedHashMap<>();
            if (s == null || s.isEmpty()) return m;
            for (String pair : s.split("&")) {
                if (pair.isEmpty()) continue;
                int i = pair.indexOf('=');
                m.put(dec(i < 0 ? pair : pair.substring(0, i)), i < 0 ? "" : dec(pair.substring(i + 1)));
            }
            return m;
        }

        private static String dec(String s) {
            try {
                return URLDecoder.decode(s, StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                return s;
            }
        }
    }

    /** An answer: status, content type, bytes. */
    record Resp(int status, String type, byte[] bytes) {
        Resp(int status, JsonElement json) {
            this(status, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private final Path root;
    private final Store store;
    private final Routes routes;
    private final List<JsonObject> log = new ArrayList<>();
    /** URL parts whose next request answers an error (the control host's /fail), each once. */
    private final List<String> failing = new ArrayList<>();

    BackendServer(Path root) throws IOException {
        this.root = root;
        store = new Store(root.resolve("data"));
        routes = new Routes(store);
    }

    public static void main(String[] args) throws Exception {
        int httpPort = args.length > 0 ? Integer.parseInt(args[0]) : 80;
        int httpsPort = args.length > 1 ? Integer.parseInt(args[1]) : 443;
        InetAddress ip = InetAddress.getByName(System.getProperty("stub.ip", "127.0.0.1"));
        BackendServer app = new BackendServer(Paths.get(System.getProperty("stub.data", "stubs/server")));

        char[] pw = System.getProperty("stub.storepass", "changeit").toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stub.keystore"))) {
            ks.load(in, pw);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(ks, pw);
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpServer http = HttpServer.create(new InetSocketAddress(ip, httpPort), 0);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(ip, httpsPort), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        for (HttpServer s : new HttpServer[] {http, https}) {
            s.createContext("/", app::handle);
            s.setExecutor(Executors.newFixedThreadPool(8));
            s.start();
        }
        System.out.println("READY http=" + ip.getHostAddress() + ":" + httpPort + " https=" + ip.getHostAddress() + ":" + httpsPort);
        System.out.flush();
        // The parent closes stdin to stop the server.
        while (System.in.read() != -1) { /* keep reading */ }
        System.exit(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        Resp resp;
        try (InputStream in = ex.getRequestBody()) {
            Req r = new Req(ex, in.readAllBytes());
            synchronized (this) {
                resp = answer(r);
            }
        } catch (Routes.ApiError e) {
            resp = error(e.status, e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            resp = error(500, String.valueOf(e));
        }
        ex.getResponseHeaders().set("Content-Type", resp.type());
        boolean head = ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(resp.status(), head ? -1 : resp.bytes().length == 0 ? -1 : resp.bytes().length);
        try (OutputStream o = ex.getResponseBody()) {
            if (!head) o.write(resp.bytes());
        }
    }

    private static Resp error(int status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error", true);
        o.addProperty("message", message);
        return new Resp(status, o);
    }

    private Resp answer(Req r) throws Exception {
        if (r.host.equals(CONTROL)) return control(r);
        JsonObject entry = new JsonObject();
        entry.addProperty("method", r.method);
        entry.addProperty("url", r.url());
        entry.addProperty("body", r.path.startsWith("/storage/upload") ? "(" + r.bytes.length + " bytes)" : r.body);
        log.add(entry);
        for (String part : failing) {
            if (r.url().contains(part)) {
                failing.remove(part);
                return error(503, "failed as the test asked");
            }
        }

        if (r.host.equals(FIREBASE)) return firebase(r);
        if (MEDIA.contains(r.host) && (r.method.equals("GET") || r.method.equals("HEAD"))) return media(r.path);
        try {
            Object out = routes.dispatch(r);
            if (out instanceof Resp resp) return resp;
            if (out instanceof JsonElement json) return new Resp(200, json);
        } catch (Routes.ApiError e) {
            return error(e.status, e.getMessage());
        }
        return error(404, "no such endpoint: " + r.method + " " + r.host + r.path);
    }

    private Resp control(Req r) throws IOException {
        if (r.method.equals("GET") && r.path.equals("/requests")) {
            JsonArray a = new JsonArray();
            log.forEach(a::add);
            return new Resp(200, a);
        }
        if (r.method.equals("POST") && r.path.equals("/reset")) {
            log.clear();
            failing.clear();
            store.reload();
            JsonObject o = new JsonObject();
            o.addProperty("message", "reset");
            return new Resp(200, o);
        }
        if (r.method.equals("POST") && r.path.equals("/fail")) {
            failing.add(r.p("url"));
            return new Resp(200, new JsonObject());
        }
        return error(404, "no such control endpoint");
    }

    /** Remote Config values as strings holding JSON; Storage uploads kept in memory and served back. */
    private Resp firebase(Req r) {
        if (r.method.equals("GET") && r.path.equals("/remoteconfig")) {
            JsonObject o = new JsonObject();
            store.remoteConfig.entrySet().forEach(e -> o.addProperty(e.getKey(),
                    e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString()));
            return new Resp(200, o);
        }
        if (r.method.equals("POST") && r.path.equals("/storage/upload")) {
            String path = r.query.getOrDefault("path", "").replaceAll("^/+", "");
            if (path.isEmpty() || path.contains("..")) return error(400, "path is required");
            store.storage.put(path, r.bytes);
            JsonObject o = new JsonObject();
            o.addProperty("downloadUrl", "https://" + FIREBASE + "/storage/o/" + path);
            return new Resp(200, o);
        }
        if (r.method.equals("GET") && r.path.startsWith("/storage/o/")) {
            String path = Req.dec(r.path.substring("/storage/o/".length()));
            byte[] b = store.storage.get(path);
            return b == null ? error(404, "no such object") : new Resp(200, mime(path), b);
        }
        return error(404, "no such endpoint: " + r.method + " " + r.host + r.path);
    }

    /** Every image, video, audio or pdf path on the media hosts gets the one placeholder of its kind. */
    private Resp media(String path) throws IOException {
        String type = mime(path);
        String file = switch (type) {
            case "image/png" -> "placeholder.png";
            case "image/jpeg" -> "placeholder.jpg";
            case "image/gif" -> "placeholder.gif";
            case "application/octet-stream" -> null;
            default -> "placeholder.bin";
        };
        if (file == null) return error(404, "no such file: " + path);
        return new Resp(200, type, Files.readAllBytes(root.resolve("media").resolve(file)));
    }

    private static String mime(String path) {
        String p = path.toLowerCase();
        String ext = p.substring(p.lastIndexOf('.') + 1);
        return switch (ext) {
            case "png" -> "image/png";
            case "jpg", "jpeg" -> "image/jpeg";
            case "gif" -> "image/gif";
            case "mp4" -> "video/mp4";
            case "mp3" -> "audio/mpeg";
            case "pdf" -> "application/pdf";
            default -> "application/octet-stream";
        };
    }
}
