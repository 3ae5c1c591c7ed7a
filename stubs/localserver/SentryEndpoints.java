/*
 * The APM (Shooter) report server of the local stand-in server: shooter/report stores each report
 * message it receives; shooter/strategy answers the monitoring strategy it holds (a JSON object of
 * switches, "<typeId>-<chId>": true|false, empty at first), which a POST replaces.
 */
package localserver;

final class SentryEndpoints {

    static final String REPORT = "/shooter/report";
    static final String STRATEGY = "/shooter/strategy";
    private static volatile String strategy = "{}";

    private SentryEndpoints() {
    }

    static void register(final LocalServer server) {
        server.context(REPORT, exchange -> {
            server.keep(REPORT, LocalServer.body(exchange));
            LocalServer.replyJson(exchange, 200, "{\"code\":0}");
        });
        server.context(STRATEGY, exchange -> {
            if ("POST".equals(exchange.getRequestMethod())) {
                strategy = LocalServer.body(exchange);
            }
            LocalServer.replyJson(exchange, 200, strategy);
        });
    }
}
