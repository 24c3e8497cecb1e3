/*
 * Stand-in for the number-marking service of com.zentezo.strangecallssdk (the maker's JSON-RPC
 * server can't be had). It answers POST /pim/jsonrpc_api.php over HTTPS on 127.0.0.1:443, the
 * address stubs/hosts gives sdk-server.example and a(1).service.example, with the certificate
 * of stubs/server/data/sdk-server.p12, which the run trusts through stubs/certs/truststore.p12
 * (-Djavax.net.ssl.trustStore); BaiduSpeech adds its endpoints to the same server. It keeps its
 * state in memory: registered devices, each device's mark of each number, the mark list's
 * version, the uploaded log records and a small useful-number directory.
 */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.Security;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class MarkingServer implements Closeable {

    public static final int PORT = 443;
    /** On the test class path from stubs/server/data. */
    private static final String KEYSTORE = "/standin/sdk-server.p12";
    private static final char[] KEYSTORE_PASSWORD = "changeit".toCharArray();
    /** The key the client signs its log uploads with (UserActionController). */
    private static final String ACCESS_SECRET_KEY = "YOUR_ACCESS_SECRET_KEY";
    /** The "source" of marks users made through the client (MarkNumber.SOURCE_CLIENT). */
    private static final String SOURCE_CLIENT = "client";

    private final HttpsServer server;
    private final Map<String, JSONObject> devices = new LinkedHashMap<String, JSONObject>();
    /** number -> (device id -> mark) */
    private final Map<String, Map<String, String>> marks = new LinkedHashMap<String, Map<String, String>>();
    /** Raised by every change of the marks; the offline list the client keeps names it. */
    private int version = 1;
    private final List<String> logRecords = new ArrayList<String>();
    private final JSONArray usefulPages = new JSONArray();

    public MarkingServer(StandIns standIns) throws IOException {
        addUsefulPage("1", "报警求助", new String[][]{{"110", "报警"}, {"119", "火警"}, {"120", "急救"}});
        addUsefulPage("2", "快递物流", new String[][]{{"95338", "顺丰速运"}, {"11183", "中国邮政"}});
        server = HttpsServer.create(new InetSocketAddress(StandIns.HOST, PORT), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        server.createContext("/pim/jsonrpc_api.php", this::handle);
        standIns.https = server;
        server.start();
    }

    private static SSLContext sslContext() throws IOException {
        try (InputStream in = MarkingServer.class.getResourceAsStream(KEYSTORE)) {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(in, KEYSTORE_PASSWORD);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, KEYSTORE_PASSWORD);
            // Under Robolectric the client speaks through Conscrypt, which it puts first among the
            // providers; the JDK's own TLS engine then fails to set up its curve table. So the
            // server takes Conscrypt where it is installed, and else makes the JDK engine's table
            // at once.
            SSLContext ssl = Security.getProvider("Conscrypt") != null
                    ? SSLContext.getInstance("TLS", "Conscrypt") : SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            ssl.createSSLEngine();
            return ssl;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    private void addUsefulPage(String pageId, String name, String[][] numbers) {
        JSONObject page = new JSONObject(true);
        page.put("pageId", pageId);
        JSONArray catalogIds = new JSONArray();
        catalogIds.add(pageId);
        page.put("catalogIds", catalogIds);
        page.put("name", name);
        JSONArray list = new JSONArray();
        for (String[] number : numbers) {
            JSONObject entry = new JSONObject(true);
            entry.put("number", number[0]);
            entry.put("desc", number[1]);
            list.add(entry);
        }
        page.put("numbers", list);
        usefulPages.add(page);
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            in.transferTo(body);
        }
        JSONObject reply = new JSONObject(true);
        reply.put("jsonrpc", "2.0");
        try {
            JSONObject request = JSON.parseObject(body.toString(StandardCharsets.UTF_8.name()));
            reply.put("id", request.get("id"));
            JSONObject params = request.getJSONObject("params");
            Object result = answer(request.getString("method"), request.getString("id"),
                    params == null ? new JSONObject() : params);
            reply.put("result", result);
        } catch (RpcError e) {
            reply.put("error", e.toJson());
        } catch (RuntimeException e) {
            reply.put("error", new RpcError(-32700, "Parse error").toJson());
        }
        // non-ASCII characters go escaped, so the reply reads the same in any default charset
        byte[] out = JSON.toJSONString(reply, SerializerFeature.BrowserCompatible).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private synchronized Object answer(String method, String id, JSONObject params) throws RpcError {
        if ("device/general/reg".equals(method)) {
            devices.put(required(params, "endpointId"), params);
            return "1";
        } else if ("phonemark/sdk/updateNumberMark".equals(method)) {
            String phone = required(params, "phone");
            String mark = required(params, "mark");
            String device = required(params, "device_id");
            Map<String, String> byDevice = marks.get(phone);
            if (byDevice == null) {
                byDevice = new LinkedHashMap<String, String>();
                marks.put(phone, byDevice);
            }
            byDevice.put(device, mark);
            version++;
            return 1;
        } else if ("phonemark/sdk/cancelNumberMark".equals(method)) {
            Map<String, String> byDevice = marks.get(required(params, "phone"));
            boolean removed = byDevice != null && byDevice.remove(required(params, "device_id")) != null;
            if (removed) {
                if (byDevice.isEmpty()) {
                    marks.remove(params.getString("phone"));
                }
                version++;
            }
            JSONObject result = new JSONObject();
            result.put("result", removed ? 1 : 0);
            return result;
        } else if ("phonemark/sdk/getNumberMark".equals(method)) {
            String phone = required(params, "phone");
            return markOf(phone, marks.get(phone), true);
        } else if ("phonemark/sdk/isNeedUpdate".equals(method)) {
            JSONObject result = new JSONObject();
            result.put("isNeedUpdate", String.valueOf(version).equals(params.getString("version_id")) ? "0" : "1");
            return result;
        } else if ("phonemark/sdk/updateCache".equals(method)) {
            JSONArray markList = new JSONArray();
            for (Map.Entry<String, Map<String, String>> entry : marks.entrySet()) {
                markList.add(markOf(entry.getKey(), entry.getValue(), false));
            }
            JSONObject result = new JSONObject(true);
            result.put("versionId", String.valueOf(version));
            result.put("total", String.valueOf(markList.size()));
            result.put("markList", markList);
            return result;
        } else if ("yellowpage/index".equals(method)) {
            JSONObject result = new JSONObject(true);
            result.put("totalCount", usefulPages.size());
            result.put("pages", usefulPages);
            return result;
        } else if ("log/sendbilog".equals(method)) {
            String device = required(params, "device_id");
            if (!sha1("device_id=" + device + "id=" + id + "type=" + params.getString("type") + ACCESS_SECRET_KEY)
                    .equals(params.getString("signature"))) {
                throw new RpcError(-32001, "Bad signature");
            }
            JSONObject log = params.getJSONObject("log");
            String content = log == null ? "" : log.getString("content");
            for (String record : (content == null ? "" : content).split("\n")) {
                if (!record.isEmpty()) {
                    logRecords.add(record);
                }
            }
            return "1";
        }
        throw new RpcError(-32601, "Method not found");
    }

    /** The mark most devices gave the number, with how many gave it; no mark when none did. */
    private static JSONObject markOf(String phone, Map<String, String> byDevice, boolean withLogo) {
        Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
        String top = "";
        int topCount = 0;
        if (byDevice != null) {
            for (String mark : byDevice.values()) {
                int count = counts.containsKey(mark) ? counts.get(mark) + 1 : 1;
                counts.put(mark, count);
                if (count > topCount) {
                    top = mark;
                    topCount = count;
                }
            }
        }
        JSONObject result = new JSONObject(true);
        result.put("phone", phone);
        result.put("mark", top);
        result.put("source", topCount > 0 ? SOURCE_CLIENT : "");
        result.put("markNum", topCount);
        if (withLogo) {
            result.put("logo", "");
        }
        return result;
    }

    private static String required(JSONObject params, String key) throws RpcError {
        String value = params.getString(key);
        if (value == null || value.isEmpty()) {
            throw new RpcError(-32602, "Invalid params: " + key);
        }
        return value;
    }

    private static String sha1(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static class RpcError extends Exception {
        private final int code;

        RpcError(int code, String message) {
            super(message);
            this.code = code;
        }

        JSONObject toJson() {
            JSONObject error = new JSONObject(true);
            error.put("code", code);
            error.put("message", getMessage());
            return error;
        }
    }
}
