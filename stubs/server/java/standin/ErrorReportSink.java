package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the IM server's error report sink: the app posts crash and error reports as the
 * form field "message" to http://msgServer/IMServer/clientException (CrashHandler,
 * ServerUrlRequest) and counts a report as delivered on 200 with the body "1" (HttpUtil.postForm).
 * Reports are kept in {@link Enterprise} and printed. It serves on {@link StandIns#msgHttp}, which
 * the {@link ImServer} hands the HTTP requests to the msgServer port.
 */
public class ErrorReportSink implements Closeable {
    private final HttpServer server;

    public ErrorReportSink(StandIns standIns) {
        server = standIns.msgHttp;
        server.createContext("/IMServer/clientException", exchange -> receive(standIns.enterprise, exchange));
    }

    private static void receive(Enterprise data, HttpExchange exchange) throws IOException {
        String report = null;
        if ("POST".equals(exchange.getRequestMethod())) {
            String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
            for (String field : form.split("&")) {
                if (field.startsWith("message=")) {
                    report = URLDecoder.decode(field.substring(8), StandardCharsets.UTF_8);
                }
            }
        }
        byte[] answer = (report == null ? "0" : "1").getBytes(StandardCharsets.UTF_8);
        if (report != null) {
            synchronized (data) {
                data.errorReports.add(report);
            }
            System.out.println("stand-in error report: " + report);
        }
        exchange.sendResponseHeaders(report == null ? 400 : 200, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    @Override
    public void close() {
        server.removeContext("/IMServer/clientException");
    }
}
