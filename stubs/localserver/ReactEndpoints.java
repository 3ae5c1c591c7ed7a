/*
 * Stand-in for the React Native plugin update server: an endpoint of the local stand-in server. It
 * keeps the update requests it receives (LocalServer.received) and answers from the plugins that a
 * test or run publishes, through publish() or a PUT of the plugin zip to /jdreact/plugins/<name>?version=<v>.
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ReactEndpoints {

    private static final String PATH = "/jdreact/plugins";

    /** name -> {version, zip}. */
    private static final Map<String, Object[]> plugins = new ConcurrentHashMap<>();

    private ReactEndpoints() {
    }

    /** Offers a plugin zip (holding <name>.version and <name>.jsbundle); a null zip withdraws it. */
    public static void publish(String name, String version, byte[] zip) {
        if (zip == null) {
            plugins.remove(name);
        } else {
            plugins.put(name, new Object[]{version, zip});
        }
    }

    public static void register(final LocalServer server) {
        server.context(PATH, exchange -> {
            String path = exchange.getRequestURI().getPath();
            String name = path.length() > PATH.length() + 1 ? path.substring(PATH.length() + 1) : "";
            String query = exchange.getRequestURI().getQuery();
            if ("PUT".equals(exchange.getRequestMethod())) {
                publish(name, query == null ? "" : query.replace("version=", ""), exchange.getRequestBody().readAllBytes());
                LocalServer.replyJson(exchange, 200, "{\"code\":0}");
            } else if ("POST".equals(exchange.getRequestMethod())) {
                // POST ?action=getMetaData: every plugin on offer.
                server.keep(PATH, LocalServer.body(exchange));
                LocalServer.replyJson(exchange, 200, "{\"code\":0,\"data\":" + list(exchange) + "}");
            } else if (plugins.containsKey(name.replace(".zip", ""))) {
                // GET /jdreact/plugins/<name>.zip: the plugin's zip.
                LocalServer.reply(exchange, 200, "application/zip", (byte[]) plugins.get(name.replace(".zip", ""))[1]);
            } else {
                LocalServer.replyJson(exchange, 404, "{\"code\":404}");
            }
        });
    }

    private static String list(HttpExchange exchange) {
        StringBuilder json = new StringBuilder("[");
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + PATH + "/";
        for (Map.Entry<String, Object[]> plugin : plugins.entrySet()) {
            byte[] zip = (byte[]) plugin.getValue()[1];
            json.append(json.length() > 1 ? "," : "")
                    .append("{\"name\":\"").append(plugin.getKey())
                    .append("\",\"version\":\"").append(plugin.getValue()[0])
                    .append("\",\"url\":\"").append(base).append(plugin.getKey()).append(".zip")
                    .append("\",\"size\":").append(zip.length).append('}');
        }
        return json.append(']').toString();
    }
}
