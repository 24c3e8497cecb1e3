package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the enterprise registration page that the login screen opens in RegisterActivity
 * (http://register.example:8580/OAWEB/toWapReg.do; stubs/hosts maps the name here). GET gives a
 * plain form; its POST registers a new enterprise with the one account that fills it in, which
 * then logs in like the others.
 */
public class RegisterPage implements Closeable {
    /** The port the app's address names. */
    public static final int PORT = 8580;
    public static final String PATH = "/OAWEB/toWapReg.do";

    private final StandIns standIns;
    private final HttpServer server;

    public RegisterPage(StandIns standIns) throws IOException {
        this.standIns = standIns;
        server = HttpServer.create(new InetSocketAddress(StandIns.HOST, PORT), 0);
        server.createContext(PATH, this::page);
        server.start();
    }

    private void page(HttpExchange exchange) throws IOException {
        String html;
        if ("POST".equals(exchange.getRequestMethod())) {
            Map<String, String> form = new HashMap<>();
            for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                String[] kv = pair.split("=", 2);
                form.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
            Enterprise.Ent ent = standIns.enterprise.register(form.get("entName"), form.get("name"),
                    form.get("mobile"), form.get("password"));
            html = ent == null ? "<p>请填写每一项</p><a href=\"" + PATH + "\">返回</a>"
                    : "<p>" + ent.entName + " 注册成功，请返回登录。</p>";
        } else {
            html = "<form method=\"post\">"
                    + "<p>企业名称 <input name=\"entName\"></p><p>姓名 <input name=\"name\"></p>"
                    + "<p>手机号 <input name=\"mobile\"></p><p>密码 <input name=\"password\" type=\"password\"></p>"
                    + "<p><button type=\"submit\">注册</button></p></form>";
        }
        byte[] body = ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>用户注册</title></head><body>"
                + html + "</body></html>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
