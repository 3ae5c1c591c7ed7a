/*
 * Stand-in for the servers this app talks to (crash reports, mobile config, upgrade, APM reports,
 * hot fix patches, H5 offline packages, logs, React Native plugin updates): one small local HTTP
 * server on the JDK's com.sun.net.httpserver. It is not the real servers; each area registers its
 * endpoints below. ConsoleConfig's settings (assets/console.properties) point the app at it.
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public final class LocalServer {

    /** The port that assets/console.properties names. */
    public static final int DEFAULT_PORT = 8765;

    private static LocalServer running;

    private final HttpServer server;
    private final Map<String, List<String>> received = new ConcurrentHashMap<>();

    private LocalServer(int port) throws IOException {
        // A test sandbox loads its own copy of this class: the server that another copy started in
        // this JVM is stopped first.
        Object other = System.getProperties().get(LocalServer.class.getName());
        if (other instanceof HttpServer) {
            ((HttpServer) other).stop(0);
        }
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        System.getProperties().put(LocalServer.class.getName(), server);
    }

    /** Starts the server on the default port, or returns the one already running. */
    public static synchronized LocalServer start() throws IOException {
        if (running == null) {
            LocalServer s = new LocalServer(DEFAULT_PORT);
            SentryEndpoints.register(s);
            BaseEndpoints.register(s);
            ConfigHotfixEndpoints.register(s);
            H5OfflineEndpoints.register(s);
            CrashReportEndpoints.register(s);
            ReactEndpoints.register(s);
            s.server.start();
            running = s;
        }
        return running;
    }

    public static synchronized void stop() {
        if (running != null) {
            running.server.stop(0);
            running = null;
        }
    }

    public void context(String path, HttpHandler handler) {
        server.createContext(path, handler);
    }

    /** Keeps a request body that an endpoint received, by path. */
    public void keep(String path, String body) {
        received.computeIfAbsent(path, k -> Collections.synchronizedList(new ArrayList<>())).add(body);
    }

    /** The bodies kept for a path, oldest first. */
    public List<String> received(String path) {
        List<String> list = received.get(path);
        return list == null ? Collections.emptyList() : new ArrayList<>(list);
    }

    public static String body(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toString(StandardCharsets.UTF_8.name());
        }
    }

    public static void reply(HttpExchange exchange, int code, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void replyJson(HttpExchange exchange, int code, String json) throws IOException {
        reply(exchange, code, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Local stand-in server on http://localhost:" + DEFAULT_PORT + "/");
    }
}
