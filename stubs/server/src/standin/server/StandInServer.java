// Stand-in for the app's servers, serving the contract in ../shared/API.md for runs and tests on
// loopback: the REST API (host api.growth-log.example, see GrowthApi) and the update server (host
// release.app-updates.example). The app reaches it as an HTTP proxy, so requests carry absolute URIs.
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Starts, stops and routes the stand-in; also serves version.json and the apk itself. */
public final class StandInServer {
    static final String API_HOST = "api.growth-log.example";
    static final String UPDATE_HOST = "release.app-updates.example";
    private static final String JSON = "application/json; charset=utf-8", TEXT = "text/plain; charset=utf-8";

    private record Release(int versionCode, String versionName, byte[] apk, List<String> changes) {}

    private record Reply(int status, String type, byte[] body) {}

    private final GrowthApi api = new GrowthApi();
    private final HttpServer http;
    private final ExecutorService pool;
    private volatile Release release;

    private StandInServer(int port) throws IOException {
        String apkPath = System.getProperty("standin.apk");
        String changes = System.getProperty("standin.changelist", "");
        release = new Release(Integer.getInteger("standin.versionCode", 1),
                System.getProperty("standin.versionName", "1.0"),
                apkPath == null ? null : Files.readAllBytes(Path.of(apkPath)),
                changes.isEmpty() ? List.of() : List.of(changes.split("\\|")));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
    }

    /** Starts on 127.0.0.1:port (0 picks any free port). */
    public static StandInServer start(int port) throws IOException {
        StandInServer server = new StandInServer(port);
        server.http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The last verification code "mailed" to this login, or null. */
    public String lastCode(String login) {
        return api.lastCode(login);
    }

    /** What the update server offers; apk null means the file answers 404. */
    public void setRelease(int versionCode, String versionName, byte[] apk, String... changes) {
        release = new Release(versionCode, versionName, apk == null ? null : apk.clone(), List.of(changes));
    }

    /** args[0] = port (default 8080); runs until killed. */
    public static void main(String[] args) throws Exception {
        StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("stand-in server listening on 127.0.0.1:" + server.port());
        Thread.currentThread().join();
    }

    private void handle(HttpExchange ex) throws IOException {
        URI uri = ex.getRequestURI();
        String hostHeader = String.valueOf(ex.getRequestHeaders().getFirst("Host"));
        String host = uri.getHost() != null ? uri.getHost() : hostHeader.replaceFirst(":\\d*$", "");
        String query = uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery();
        String url = uri.isAbsolute() ? uri.toString() : "http://" + hostHeader + uri.getRawPath() + query;
        String method = ex.getRequestMethod();
        Reply reply;
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            if (API_HOST.equalsIgnoreCase(host)) {
                Map<String, String> form = form(uri.getRawQuery());
                form.putAll(form(new String(body, StandardCharsets.UTF_8)));
                String auth = ex.getRequestHeaders().getFirst("Authorization");
                reply = new Reply(200, JSON, utf8(api.handle(method, uri.getPath(), url, auth, form)));
            } else if (UPDATE_HOST.equalsIgnoreCase(host)) {
                reply = update(method, uri.getPath());
            } else {
                throw new GrowthApi.Fail(404, "未知的主机：" + host);
            }
        } catch (GrowthApi.Fail f) {
            reply = new Reply(f.status, TEXT, utf8(f.getMessage()));
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = new Reply(500, TEXT, utf8("服务器内部错误"));
        }
        System.out.println("[stand-in] " + method + " " + url + " -> " + reply.status());
        ex.getResponseHeaders().set("Content-Type", reply.type());
        ex.sendResponseHeaders(reply.status(), reply.body().length == 0 ? -1 : reply.body().length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body());
        }
    }

    private Reply update(String method, String path) {
        Release r = release;
        if (!method.equals("GET")) throw new GrowthApi.Fail(405, "不支持的请求方法");
        if (path.equals("/version.json")) {
            List<String> changes = new ArrayList<>();
            for (String c : r.changes()) changes.add(GrowthApi.quote(c));
            String json = "{\"versioncode\":" + GrowthApi.quote(String.valueOf(r.versionCode()))
                    + ",\"versionname\":" + GrowthApi.quote(r.versionName())
                    + ",\"changelist\":[" + String.join(",", changes) + "]}";
            return new Reply(200, JSON, utf8(json));
        }
        if (r.apk() != null && path.equals("/apk/babytree_v" + r.versionName() + ".apk")) {
            return new Reply(200, "application/vnd.android.package-archive", r.apk());
        }
        throw new GrowthApi.Fail(404, "文件不存在");
    }

    /** Decodes a form-encoded (UTF-8) string; a repeated name keeps its last value. */
    private static Map<String, String> form(String encoded) {
        Map<String, String> m = new HashMap<>();
        if (encoded == null) return m;
        try {
            for (String pair : encoded.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq), value = eq < 0 ? "" : pair.substring(eq + 1);
                m.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        } catch (IllegalArgumentException e) {
            throw new GrowthApi.Fail(400, "请求格式错误");
        }
        return m;
    }

    private static byte[] utf8(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }
}
