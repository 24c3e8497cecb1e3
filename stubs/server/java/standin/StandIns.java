package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * Starts every stand-in server of the app on this machine, from tests ({@code try (StandIns s =
 * StandIns.start()) {...}}) and from the command line (README, "Stand-ins"). The servers share one
 * {@link Enterprise}, the {@link CloudDrive} and the web server; the addresses they listen on are
 * the ones the main TCP server's 111 answer hands out.
 */
public final class StandIns implements Closeable {
    /** A stand-in server: started with the running set, closed when it stops. */
    public interface Server {
        Closeable start(StandIns standIns) throws IOException;
    }

    /** Every stand-in server of the app, in start order; another one is added with one line here. */
    private static final List<Server> SERVERS = List.of(
            MainTcpServer::new,
            ErrorReportSink::new,
            ImServer::new,
            UpdateDownload::new,
            PcLoginPage::new,
            RegisterPage::new,
            MarkingServer::new,
            BaiduSpeech::new,
            FileTcpServer::new,
            CloudDriveApi::new,
            MailServer::new,
            OfficeWeb::new);

    /** This machine, as every address handed out names it. */
    public static final String HOST = "127.0.0.1";
    /** The IM server (msgServer: WebSocket and /IMServer/clientException), the file server, the web server. */
    public static final int MSG_PORT = Integer.getInteger("standin.msgPort", 8080);
    public static final int FILE_PORT = Integer.getInteger("standin.filePort", 8081);
    public static final int WEB_PORT = Integer.getInteger("standin.webPort", 8090);

    public final Enterprise enterprise;
    /** The cloud drive, shared by the file server and the cloud-drive web API. */
    public final CloudDrive drive;
    /** The HTTP server at WEB_PORT; each stand-in adds its contexts to it (/apk, /oa, /yun, ...). */
    public final HttpServer web;
    /**
     * The HTTP side of the msgServer port (/IMServer/clientException), on a port of its own: the
     * {@link ImServer} listens at MSG_PORT and hands it every connection that is no WebSocket.
     */
    public final HttpServer msgHttp;
    /** The IM server, through which the web OA publishes notices (ImServer.publishNotice). */
    public ImServer im;
    /** The HTTPS server at 443 (MarkingServer's); the stand-ins of the other hosts stubs/hosts maps there add their contexts. */
    HttpsServer https;
    /** Baidu's token and speech endpoints, where a test says what a clip says. */
    public BaiduSpeech speech;
    /** The mail server, whose mailboxes the web OA points the app at and receives from. */
    MailServer mail;
    private final Deque<Closeable> running = new ArrayDeque<>();

    private StandIns(Enterprise enterprise) throws IOException {
        this.enterprise = enterprise;
        drive = new CloudDrive(enterprise);
        web = httpServer(WEB_PORT, "web stand-in");
        msgHttp = httpServer(0, "msg HTTP stand-in");
    }

    private HttpServer httpServer(int port, String name) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(HOST, port), 0);
        server.setExecutor(Executors.newCachedThreadPool(task -> {
            Thread thread = new Thread(task, name);
            thread.setDaemon(true);
            return thread;
        }));
        running.push(() -> server.stop(0));
        server.start();
        return server;
    }

    /** Starts them all with the data of standin/enterprise.json. */
    public static StandIns start() throws IOException {
        StandIns standIns = new StandIns(Enterprise.load());
        try {
            for (Server server : SERVERS) {
                standIns.running.push(server.start(standIns));
            }
        } catch (IOException | RuntimeException e) {
            standIns.close();
            throw e;
        }
        return standIns;
    }

    /** Stops them all, the last started first, and frees their ports. */
    @Override
    public void close() throws IOException {
        while (!running.isEmpty()) {
            running.pop().close();
        }
    }

    /** An address on the web server. */
    public static String webUrl(String path) {
        return "http://" + HOST + ":" + WEB_PORT + path;
    }

    /** Answers an HTTP request with 200 and the text in UTF-8. */
    static void reply(HttpExchange exchange, String contentType, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType + "; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static void daemon(String name, Runnable task) {
        Thread thread = new Thread(task, name);
        thread.setDaemon(true);
        thread.start();
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Stand-in servers on " + HOST + ": main TCP " + MainTcpServer.PORT + ", msg " + MSG_PORT
                + ", file " + FILE_PORT + ", web " + WEB_PORT + ". Ctrl-C stops them.");
        Thread.currentThread().join();
    }
}
