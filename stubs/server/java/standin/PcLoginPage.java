package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the PC client's QR login page, the issuer of the "0_" codes the app confirms with
 * the main TCP server's 112 (QrLoginRequest): GET /pc/qrcode on the web server gives a new code
 * (the text a QR code would show), valid two minutes; GET /pc/qrcode?code=CODE tells who
 * confirmed it on the phone, or "waiting".
 */
public class PcLoginPage implements Closeable {
    private final StandIns standIns;

    public PcLoginPage(StandIns standIns) {
        this.standIns = standIns;
        standIns.web.createContext("/pc/qrcode", this::page);
    }

    private void page(HttpExchange exchange) throws IOException {
        Enterprise data = standIns.enterprise;
        String query = exchange.getRequestURI().getQuery();
        String text;
        if (query != null && query.startsWith("code=")) {
            Enterprise.Contact c = data.pcLogin(query.substring(5));
            text = c == null ? "waiting" : c.name + " " + c.mobile;
        } else {
            text = data.newPcCode();
        }
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    @Override
    public void close() {
        standIns.web.removeContext("/pc/qrcode");
    }
}
