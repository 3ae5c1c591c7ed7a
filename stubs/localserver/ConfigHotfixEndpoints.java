/*
 * Stand-in for the upgrade server (JDUpgrade), the mobile config server (JDMobileConfig) and the hot
 * fix gateway (Chappie: patch packages, patch files, stats): endpoints of the local stand-in server.
 * They keep what they receive (LocalServer.received) and answer from the data that a test or run
 * gives them, through the setters below or a PUT of the same data to the endpoint's path.
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;

public final class ConfigHotfixEndpoints {

    /** The latest version of the app: {versionCode, versionName, url, description}; null when none. */
    private static volatile String latestVersion;

    /** All configs of the app, {space: {config name: {key: value}}}; null when none. */
    private static volatile String configs;

    private ConfigHotfixEndpoints() {
    }

    public static void setLatestVersion(String json) {
        latestVersion = json;
    }

    public static void setConfigs(String json) {
        configs = json;
    }

    public static void register(final LocalServer server) {
        // GET /upgrade/check?appKey=..&versionCode=.. answers the latest version.
        server.context("/upgrade/check", exchange -> {
            if ("PUT".equals(exchange.getRequestMethod())) {
                setLatestVersion(LocalServer.body(exchange));
                ok(exchange, null);
                return;
            }
            server.keep("/upgrade/check", exchange.getRequestURI().getRawQuery());
            ok(exchange, latestVersion);
        });
        // POST /mobileConfig?appid=..&sign=.. with {appId, uuid, userId, brand, model, ...} answers
        // all configs.
        server.context("/mobileConfig", exchange -> {
            if ("PUT".equals(exchange.getRequestMethod())) {
                setConfigs(LocalServer.body(exchange));
                ok(exchange, null);
                return;
            }
            server.keep("/mobileConfig", LocalServer.body(exchange));
            ok(exchange, configs);
        });
    }

    private static void ok(HttpExchange exchange, String data) throws IOException {
        LocalServer.replyJson(exchange, 200, "{\"code\":0,\"data\":" + data + "}");
    }
}
