package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Stand-in for the client update download: the main TCP server's 305 answer points at
 * /apk/office-VERSION.apk on the web server, which serves the newest client's package
 * ({@link Enterprise#updatePackage}, a placeholder archive) with its length, as
 * util/FileDownloader reads it.
 */
public class UpdateDownload implements Closeable {
    private final StandIns standIns;

    public UpdateDownload(StandIns standIns) {
        this.standIns = standIns;
        standIns.web.createContext("/apk/", this::download);
    }

    private void download(HttpExchange exchange) throws IOException {
        Enterprise data = standIns.enterprise;
        String name = exchange.getRequestURI().getPath().substring("/apk/".length());
        byte[] body = name.equals(Enterprise.updatePackageName(data.client)) ? data.updatePackage() : null;
        if (body == null || !"GET".equals(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    @Override
    public void close() {
        standIns.web.removeContext("/apk/");
    }
}
