/*
 * Stand-in for the crash report server (part of the local stand-in server): it stores the reports
 * JdCrashReport uploads and lists them.
 */
package localserver;

import java.util.List;

final class CrashReportEndpoints {
    static final String UPLOAD = "/crashreport/upload";

    static void register(LocalServer server) {
        // POST a report (JSON object): stored as received.
        server.context(UPLOAD, exchange -> {
            if (!"POST".equals(exchange.getRequestMethod())) {
                LocalServer.replyJson(exchange, 405, "{\"code\":405,\"msg\":\"POST a report\"}");
                return;
            }
            String report = LocalServer.body(exchange).trim();
            if (!report.startsWith("{")) {
                LocalServer.replyJson(exchange, 400, "{\"code\":400,\"msg\":\"not a report\"}");
                return;
            }
            server.keep(UPLOAD, report);
            LocalServer.replyJson(exchange, 200, "{\"code\":0,\"count\":" + server.received(UPLOAD).size() + "}");
        });
        // GET: every stored report, oldest first, as a JSON array.
        server.context("/crashreport/list", exchange -> {
            List<String> reports = server.received(UPLOAD);
            LocalServer.replyJson(exchange, 200, "[" + String.join(",", reports) + "]");
        });
    }
}
