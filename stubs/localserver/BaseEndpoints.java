/*
 * The local stand-in server's endpoints for the base SDKs: the strategy service (a POST stores the
 * strategy JSON of a type and id, a GET answers it) and the Talos log upload (keeps each body).
 */
package localserver;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSONObject;

public final class BaseEndpoints {

    private static final Map<String, String> strategies = new ConcurrentHashMap<>();

    public static void register(LocalServer server) {
        server.context("/strategy", exchange -> {
            String query = String.valueOf(exchange.getRequestURI().getQuery());
            if ("POST".equals(exchange.getRequestMethod())) {
                strategies.put(query, LocalServer.body(exchange));
                LocalServer.replyJson(exchange, 200, "{\"code\":0}");
                return;
            }
            String param = strategies.get(query);
            JSONObject answer = new JSONObject();
            answer.put("rt", String.valueOf(System.currentTimeMillis()));
            answer.put("ret", param == null ? "0" : "1");
            answer.put("param", param);
            LocalServer.replyJson(exchange, 200, answer.toString());
        });
        server.context("/talos/upload", exchange -> {
            server.keep("/talos/upload", exchange.getRequestURI().getQuery() + "\n" + LocalServer.body(exchange));
            LocalServer.replyJson(exchange, 200, "{\"code\":0}");
        });
    }
}
