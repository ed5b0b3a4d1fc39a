// Stand-in for the app's backend server (the real one can't be had), for local runs and tests:
// a small in-memory server on the JDK's com.sun.net.httpserver, seeded from /server-seed.json.
// It answers the app's endpoints (Api), a few back-office endpoints under /admin/ for tests,
// the static help pages, the update APK, and a plain PUT/GET object store under /oss/ that the
// app's OSS stand-in uploads to.
package server;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

public class StubServer {
    static final String BUCKET = "cyb";
    private static final Map<String, String> PAGES = new HashMap<>();

    static {
        PAGES.put("/app_service.html", "<html><body><h1>用户协议</h1><p>本服务为本地测试服务。</p></body></html>");
        PAGES.put("/app_service_en.html", "<html><body><h1>User agreement</h1><p>This is the local test service.</p></body></html>");
        PAGES.put("/app_common_problem.html", "<html><body><h1>常见问题</h1><p>如何上传作品？在首页点击加号。</p></body></html>");
        PAGES.put("/app_common_problem_en.html", "<html><body><h1>Common problems</h1><p>How to upload a creation? Tap the plus on the home page.</p></body></html>");
    }

    private final HttpServer http;
    private final Store db = new Store();
    private final Api api = new Api(db);

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("stub server could not start on port " + port, e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(server.baseUrl());
    }

    /** One request as the handlers see it: trimmed parameters, the caller's host and user. */
    static class Req {
        final String path, host;
        final Map<String, String> p = new HashMap<>();
        JsonObject user;

        Req(String path, String host) {
            this.path = path;
            this.host = host;
        }

        String p(String key) {
            return p.get(key);
        }

        boolean has(String key) {
            return p.get(key) != null && !p.get(key).isEmpty();
        }

        int num(String key, int def) {
            try {
                return Integer.parseInt(p.get(key).trim());
            } catch (RuntimeException e) {
                return def;
            }
        }

        /** An absolute URL for a stored OSS key; URLs are kept as they are. */
        String url(String key) {
            if (key == null || key.isEmpty() || key.startsWith("http://") || key.startsWith("https://")) return key;
            if (key.startsWith("oss://")) key = key.substring(6);
            return "http://" + host + "/oss/" + BUCKET + "/" + key;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String host = ex.getRequestHeaders().getFirst("Host");
            if (host == null) host = "127.0.0.1:" + http.getAddress().getPort();
            byte[] body = read(ex.getRequestBody());
            if (path.startsWith("/oss/")) {
                oss(ex, path.substring(5), body);
            } else if (PAGES.containsKey(path)) {
                send(ex, 200, "text/html;charset=UTF-8", PAGES.get(path).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals(Store.s(db.singles.get("appUpdate"), "url"))) {
                send(ex, 200, "application/vnd.android.package-archive",
                        "PK\u0003\u0004 stand-in update package".getBytes(StandardCharsets.ISO_8859_1));
            } else {
                Req r = new Req(path, host);
                parse(ex.getRequestURI().getRawQuery(), r.p);
                parse(new String(body, StandardCharsets.UTF_8), r.p);
                String userId = ex.getRequestHeaders().getFirst("userId");
                JsonObject out;
                synchronized (db) {
                    r.user = db.get("users", userId);
                    out = api.handle(r);
                }
                send(ex, 200, "application/json;charset=UTF-8", new GsonBuilder().disableHtmlEscaping().create().toJson(out).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 200, "application/json;charset=UTF-8",
                    ("{\"status\":1009,\"msg\":\"" + e.getClass().getSimpleName() + "\"}").getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** PUT stores the bytes, GET/HEAD gives them back; "@<width>w" image suffixes are ignored. */
    private void oss(HttpExchange ex, String key, byte[] body) throws IOException {
        String method = ex.getRequestMethod();
        byte[] data;
        synchronized (db) {
            if (method.equals("PUT")) {
                db.objects.put(key, body);
                ex.getResponseHeaders().set("ETag", "\"" + md5(body) + "\"");
                send(ex, 200, "text/plain", new byte[0]);
                return;
            }
            data = db.objects.get(key);
            if (data == null) data = db.objects.get(key.replaceFirst("@\\d+w$", ""));
        }
        if (data == null) {
            send(ex, 404, "text/plain", "no such object".getBytes(StandardCharsets.UTF_8));
        } else if (method.equals("HEAD")) {
            ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
            ex.sendResponseHeaders(200, -1);
        } else {
            send(ex, 200, "application/octet-stream", data);
        }
    }

    private static void parse(String query, Map<String, String> into) throws IOException {
        if (query == null || query.isEmpty()) return;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8").trim();
            if (!key.isEmpty()) into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    static String md5(byte[] bytes) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
