/*
 * Stand-in for the servers of the H5 offline packages (com.jd.sdk.h5.offline.lib): the gateway
 * functions h5BusinessLatest (the packages held here, each the latest version with its signed zip
 * and, when the client holds an older version that is also held here, a signed bsdiff patch) and
 * h5StatisticReport (kept), and the package host that serves those zips and patches. The gateway
 * checks the request's HMAC-SHA256 sign with the secret it knows for the appid. Zips and patches are
 * signed SHA1withRSA with a key pair made for this stand-in; its public key is the manifest's
 * rsa_pub_key. Tests and runs set what it holds (hold, setOnline, CONFIG); at start it holds one
 * package, h5demo 1.0.1, one version above the app's preset package.
 */
package localserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import io.sigpipe.jbsdiff.Diff;

public final class H5OfflineEndpoints {

    /** The gateway's apps: appid -> secret (the demo's OfflineMainActivity uses this pair). */
    public static final Map<String, String> GATEWAY_KEYS = new ConcurrentHashMap<>(Map.of("YOUR_APP_ID", "YOUR_SECRET_KEY"));
    /** The update config sent with every h5BusinessLatest answer. */
    public static final Map<String, Object> CONFIG = new ConcurrentHashMap<>(Map.of(
            "update_req_rate", 3600, "limit_req_rate", 600, "version_refresh_rate", 3600, "app_pool_limit", 3));

    private static final String PRIVATE_KEY = "MIICdgIBADANBgkqhkiG9w0BAQEFAASCAmAwggJcAgEAAoGBAOS3UJZ8SRRLrZxjDXGak47/5yx5iDBZ0hrTsXsBAPqkbEXjluqrGDIxP6WGPhmFG8WF2Vc3TxCEfYf8L2Y3rrFiyb+fOcwfNpQGV5Av7JrZYVGi0ShzyUdCv+H3q18+CevX/ptC3gsxK0o5ZvBG+mVfq8mvOcUqG0ZbQ1jNqsn5AgMBAAECgYAIHoPTW8UiXc9jcla7Vi/vzyDPQN83TDD7t9EgmzgELcsULhCg8wLwYTQvtZTFxiZmvCorgPCjFvj311l9aPOgEkIj3+uu/Toe6mdDi27LGRWNmrahgM/gha2EL5AJeahDsCXRqLV3iapiU/NXtbadjZ2vygJxD6/TRP7CwZDSAQJBAPHMncPEasizEvq9j1tiLrh6QnNiuOFjIWOrgdn+EkvffV/NAOXu8mSeqFo+1mh6c5V4PX1vUNN7JhcHzQaL1HkCQQDyJf8GJXLX9aa67M+7eF984GGg2mmw8oSNQ2BFtKs51APMeyDvRMnHOJ7A/OThYUUd98DTTJCah9AR1SEd0kGBAkBywThSk6JWM96bD2G87gDcXnGxDzZNCV3sTpYm3hTS23NGByYY+ekh5cZiZhYdqZe3ZURRhoXmiDiQj4w3Qh+JAkB+bCgBZXvYFIDABvNNxULVR7Cw8ldL8tIRjqOswO7EelShZYeEZD2UrZL03xQAN3CGfNtHdinpBA81wDhSAXwBAkEA1PfiAOab9Wj//oMhWhNkkQkdW3JdVfQiOtC5JnxNxCp3TzBLcdDQLVbTcFzvbYT6NXBQMdA8S3iJoo6QvQTIGQ==";

    /** appId -> the versions held, oldest first. */
    private static final Map<String, List<JSONObject>> PACKAGES = new ConcurrentHashMap<>();
    private static final Set<String> OFFLINE = ConcurrentHashMap.newKeySet();
    /** Path -> bytes of each zip and patch listed. */
    private static final Map<String, byte[]> FILES = new ConcurrentHashMap<>();

    public static void register(LocalServer server) {
        Map<String, String> files = new LinkedHashMap<>();
        files.put("/index.html", "<html><body><h1>h5demo 1.0.1</h1></body></html>");
        hold(zip(packageIndex("h5demo", "1.0.1", "H5 demo", "http://localhost:" + LocalServer.DEFAULT_PORT
                + "/h5offline/pages/h5demo", files.keySet()), files), 1);
        server.context("/h5BusinessLatest", exchange -> {
            String body = signedBody(exchange);
            if (body == null) {
                return;
            }
            server.keep("/h5BusinessLatest", body);
            Map<String, String> installed = new HashMap<>();
            JSONArray business = JSON.parseObject(body).getJSONArray("business_info");
            for (int i = 0; business != null && i < business.size(); i++) {
                installed.put(business.getJSONObject(i).getString("h5_app_id"), business.getJSONObject(i).getString("package_version"));
            }
            String host = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/h5offline/";
            JSONArray data = new JSONArray();
            for (List<JSONObject> versions : PACKAGES.values()) {
                data.add(entry(versions, installed, host));
            }
            JSONObject answer = new JSONObject(new LinkedHashMap<>());
            answer.put("code", 0);
            answer.put("message", "ok");
            answer.put("time", System.currentTimeMillis());
            answer.put("data", new JSONObject(Map.of("config", CONFIG, "data", data)));
            LocalServer.replyJson(exchange, 200, answer.toJSONString());
        });
        server.context("/h5StatisticReport", exchange -> {
            String body = signedBody(exchange);
            if (body != null) {
                server.keep("/h5StatisticReport", body);
                LocalServer.replyJson(exchange, 200, "{\"code\":0,\"message\":\"ok\"}");
            }
        });
        server.context("/h5offline/", exchange -> {
            server.keep("/h5offline/", exchange.getRequestURI().getPath());
            byte[] file = FILES.get(exchange.getRequestURI().getPath());
            if (file == null) {
                LocalServer.replyJson(exchange, 404, "{\"code\":404,\"message\":\"no such file\"}");
            } else {
                LocalServer.reply(exchange, 200, "application/octet-stream", file);
            }
        });
    }

    /** Holds a package zip; its packageIndex.json names the app, version and main url. */
    public static void hold(byte[] zip, int installType) {
        JSONObject index = JSON.parseObject(new String(unzip(zip).get("packageIndex.json"), StandardCharsets.UTF_8));
        JSONObject pkg = new JSONObject();
        pkg.put("app_id", index.getString("app_id"));
        pkg.put("version", index.getString("version"));
        pkg.put("name", index.getString("name"));
        pkg.put("main_url", index.getJSONObject("launch_params").getString("url"));
        pkg.put("install_type", installType);
        pkg.put("zip", zip);
        PACKAGES.computeIfAbsent(pkg.getString("app_id"), k -> new ArrayList<>()).add(pkg);
    }

    /** An app set offline is listed with online 0, which tells clients to remove it. */
    public static void setOnline(String appId, boolean online) {
        if (online) {
            OFFLINE.remove(appId);
        } else {
            OFFLINE.add(appId);
        }
    }

    public static void clear() {
        PACKAGES.clear();
        OFFLINE.clear();
        FILES.clear();
    }

    /** A packageIndex.json: each path is served from baseUrl + path; the first one launches. */
    public static JSONObject packageIndex(String appId, String version, String name, String baseUrl, Iterable<String> paths) {
        JSONObject index = new JSONObject(new LinkedHashMap<>());
        index.put("app_id", appId);
        index.put("name", name);
        index.put("version", version);
        index.put("description", name);
        index.put("base_url", baseUrl);
        JSONArray items = new JSONArray();
        for (String path : paths) {
            if (items.isEmpty()) {
                index.put("launch_params", Map.of("url", baseUrl + path, "show_title_bar", "YES", "show_tool_bar", "NO"));
            }
            items.add(Map.of("path", path, "mime_type", path.endsWith(".html") ? "text/html" : "text/plain",
                    "remote_url", "", "intercept_url", ""));
        }
        index.put("support", Map.of("android", Map.of("minSDK", "21", "maxSDK", "", "minOS", "", "maxOS", "")));
        index.put("items", items);
        return index;
    }

    /** A package zip: packageIndex.json and the files (path -> text). */
    public static byte[] zip(JSONObject index, Map<String, String> files) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            out.putNextEntry(new ZipEntry("packageIndex.json"));
            out.write(index.toJSONString().getBytes(StandardCharsets.UTF_8));
            for (Map.Entry<String, String> file : files.entrySet()) {
                out.putNextEntry(new ZipEntry(file.getKey().substring(1)));
                out.write(file.getValue().getBytes(StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    /** Base64 SHA1withRSA signature with the stand-in's private key. */
    public static String sign(byte[] data) {
        try {
            PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY)));
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initSign(key);
            signature.update(data);
            return Base64.getEncoder().encodeToString(signature.sign());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The latest version, with a patch from the client's version when that one is held too. */
    private static JSONObject entry(List<JSONObject> versions, Map<String, String> installed, String host) throws IOException {
        JSONObject latest = versions.get(versions.size() - 1);
        String appId = latest.getString("app_id");
        String version = latest.getString("version");
        byte[] zip = latest.getBytes("zip");
        JSONObject entry = new JSONObject(new LinkedHashMap<>());
        entry.putAll(latest);
        entry.remove("zip");
        entry.put("online", OFFLINE.contains(appId) ? 0 : 1);
        String path = "/h5offline/" + appId + "/" + version + ".zip";
        FILES.put(path, zip);
        entry.put("package_url", host + appId + "/" + version + ".zip");
        entry.put("sign", sign(zip));
        entry.put("patch", Map.of());
        String base = installed.get(appId);
        for (JSONObject held : versions) {
            if (held != latest && held.getString("version").equals(base)) {
                ByteArrayOutputStream patch = new ByteArrayOutputStream();
                try {
                    Diff.diff(held.getBytes("zip"), zip, patch);
                } catch (Exception e) {
                    throw new IOException(e);
                }
                String name = appId + "/" + base + "-" + version + ".patch";
                FILES.put("/h5offline/" + name, patch.toByteArray());
                entry.put("patch", Map.of("url", host + name, "base_version", base, "sign", sign(patch.toByteArray())));
            }
        }
        return entry;
    }

    /** The form field body of a gateway call whose sign is right; otherwise answers 403 and gives null. */
    private static String signedBody(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        for (String pair : String.valueOf(exchange.getRequestURI().getRawQuery()).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String form = LocalServer.body(exchange);
        String body = form.startsWith("body=") ? URLDecoder.decode(form.substring(5), "UTF-8") : "";
        String secret = GATEWAY_KEYS.get(String.valueOf(query.get("appid")));
        if (secret == null || !hmacSha256(query.get("appid") + "&" + query.get("t") + "&" + body, secret).equals(query.get("sign"))) {
            LocalServer.replyJson(exchange, 403, "{\"code\":403,\"message\":\"sign error\"}");
            return null;
        }
        return body;
    }

    private static String hmacSha256(String text, String key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, byte[]> unzip(byte[] zip) {
        Map<String, byte[]> files = new HashMap<>();
        try (ZipInputStream in = new ZipInputStream(new java.io.ByteArrayInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                files.put(e.getName(), in.readAllBytes());
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return files;
    }
}
