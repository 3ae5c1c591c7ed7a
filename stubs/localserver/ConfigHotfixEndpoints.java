/*
 * Stand-in for the upgrade server (JDUpgrade), the mobile config server (JDMobileConfig) and the hot
 * fix gateway (Chappie: patch packages, patch files, stats): endpoints of the local stand-in server.
 * They keep what they receive (LocalServer.received) and answer from the data that a test or run
 * gives them, through the setters below or a PUT of the same data to the endpoint's path.
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ConfigHotfixEndpoints {

    /** The latest version of the app: {versionCode, versionName, url, description}; null when none. */
    private static volatile String latestVersion;

    /** All configs of the app, {space: {config name: {key: value}}}; null when none. */
    private static volatile String configs;

    /** The hot fix package, {type: androidHotfix, dataVersion, modules: [{version, url, md5}]}; null when none. */
    private static volatile String patchPackage;

    /** Patch files by name, served at /hotfix/files/<name>. */
    private static final Map<String, byte[]> files = new ConcurrentHashMap<>();

    private static final Pattern DATA_VERSION = Pattern.compile("\"dataVersion\"\\s*:\\s*(-?\\d+)");

    private ConfigHotfixEndpoints() {
    }

    public static void setLatestVersion(String json) {
        latestVersion = json;
    }

    public static void setConfigs(String json) {
        configs = json;
    }

    public static void setPatchPackage(String json) {
        patchPackage = json;
    }

    public static void putFile(String name, byte[] bytes) {
        files.put(name, bytes);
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
        // Chappie's gateway: POST /avatarHotfixPackages?appid=..&sign=.. with the form field body =
        // {appKey, userId, sign, types: [{type, dataVersion}]} answers the package when its data
        // version is not the one the app has, else no package (the app keeps its cached one).
        server.context("/avatarHotfixPackages", exchange -> {
            String body = LocalServer.body(exchange);
            if ("PUT".equals(exchange.getRequestMethod())) {
                setPatchPackage(body);
                ok(exchange, null);
                return;
            }
            String request = formBody(body);
            server.keep("/avatarHotfixPackages", request);
            String held = patchPackage;
            boolean changed = held != null && !dataVersion(held).equals(dataVersion(request));
            ok(exchange, "{\"packages\":[" + (changed ? held : "") + "]}");
        });
        // POST /avatarHotfixStat with body = {events: [{name}], patchVersion, ...}
        server.context("/avatarHotfixStat", exchange -> {
            server.keep("/avatarHotfixStat", formBody(LocalServer.body(exchange)));
            ok(exchange, null);
        });
        server.context("/hotfix/files/", exchange -> {
            String name = exchange.getRequestURI().getPath().substring("/hotfix/files/".length());
            if ("PUT".equals(exchange.getRequestMethod())) {
                putFile(name, exchange.getRequestBody().readAllBytes());
                ok(exchange, null);
                return;
            }
            byte[] file = files.get(name);
            if (file == null) {
                LocalServer.reply(exchange, 404, "text/plain", new byte[0]);
            } else {
                LocalServer.reply(exchange, 200, "application/octet-stream", file);
            }
        });
    }

    /** The body field of a form post. */
    private static String formBody(String form) throws IOException {
        for (String field : form.split("&")) {
            if (field.startsWith("body=")) {
                return URLDecoder.decode(field.substring(5), "UTF-8");
            }
        }
        return "";
    }

    private static String dataVersion(String json) {
        Matcher matcher = DATA_VERSION.matcher(json);
        return matcher.find() ? matcher.group(1) : "0";
    }

    private static void ok(HttpExchange exchange, String data) throws IOException {
        LocalServer.replyJson(exchange, 200, "{\"code\":0,\"data\":" + data + "}");
    }
}
