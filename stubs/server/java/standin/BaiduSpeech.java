/*
 * Stand-in for Baidu's OAuth token endpoint and cloud speech recognition (not to be had here): the
 * app fetches a token (util/HttpUtil.fetchBaiduAccessToken) and posts a voice clip for its words
 * (adapter/MsgChatAdapter.soundToText). It answers https://openapi.baidu.com/oauth/2.0/token and
 * https://vop.baidu.com/server_api, which stubs/hosts maps to this machine, on the HTTPS server of
 * MarkingServer (port 443; the certificate names both hosts). The token endpoint issues a token for
 * the client credentials grant and remembers it; the speech endpoint checks that token and the
 * clip's format, rate, channel and length, and answers in Baidu's JSON (err_no, err_msg, sn,
 * result). Recognising speech needs a model that can't be had here, so, as Robolectric's shadow
 * recognizer does behind the iFlytek stand-in, a test says what a clip says ({@link #says}); a clip
 * nobody said anything for gets Baidu's answer for speech it can't make out (3301).
 */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class BaiduSpeech implements Closeable {
    private static final List<String> FORMATS = Arrays.asList("pcm", "wav", "amr", "opus", "speex", "x-flac");

    private final HttpServer server;
    private final Set<String> tokens = new HashSet<String>();
    /** Base64 of a clip -> its words. */
    private final Map<String, String> words = new HashMap<String, String>();

    public BaiduSpeech(StandIns standIns) {
        server = standIns.https;
        server.createContext("/oauth/2.0/token", this::token);
        server.createContext("/server_api", this::recognise);
        standIns.speech = this;
    }

    /** What the clip says, as the recognizer writes it. */
    public synchronized void says(byte[] clip, String text) {
        words.put(Base64.getEncoder().encodeToString(clip), text);
    }

    private void token(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<String, String>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String field : raw == null ? new String[0] : raw.split("&")) {
            int eq = field.indexOf('=');
            if (eq > 0) {
                query.put(field.substring(0, eq), URLDecoder.decode(field.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        JSONObject reply = new JSONObject(true);
        int status = 200;
        if (!"client_credentials".equals(query.get("grant_type"))) {
            status = 400;
            reply.put("error", "unsupported_grant_type");
            reply.put("error_description", "The authorization grant type is not supported");
        } else if (isEmpty(query.get("client_id")) || isEmpty(query.get("client_secret"))) {
            status = 401;
            reply.put("error", "invalid_client");
            reply.put("error_description", "unknown client id");
        } else {
            String token = "24." + UUID.randomUUID().toString().replace("-", "") + ".2592000." + System.currentTimeMillis() / 1000;
            synchronized (this) {
                tokens.add(token);
            }
            reply.put("access_token", token);
            reply.put("expires_in", 2592000);
        }
        send(exchange, status, reply);
    }

    private void recognise(HttpExchange exchange) throws IOException {
        JSONObject reply = new JSONObject(true);
        try {
            JSONObject request = JSON.parseObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String token = request.getString("token");
            String format = request.getString("format");
            byte[] speech = request.containsKey("speech") ? Base64.getDecoder().decode(request.getString("speech")) : null;
            synchronized (this) {
                if (isEmpty(format) || !request.containsKey("rate") || isEmpty(request.getString("cuid"))) {
                    answer(reply, 3300, "parameters error.");
                } else if (!tokens.contains(token)) {
                    answer(reply, 3302, "authentication failed.");
                } else if (!FORMATS.contains(format)) {
                    answer(reply, 3312, "param format invalid.");
                } else if (request.getIntValue("rate") != 8000 && request.getIntValue("rate") != 16000) {
                    answer(reply, 3311, "param rate invalid.");
                } else if (request.getIntValue("channel") != 1) {
                    answer(reply, 3300, "param channel invalid.");
                } else if (speech == null || !request.containsKey("len") || request.getLongValue("len") != speech.length) {
                    answer(reply, 3300, "param format and content length invalid.");
                } else if (!words.containsKey(Base64.getEncoder().encodeToString(speech))) {
                    answer(reply, 3301, "speech quality error.");
                } else {
                    answer(reply, 0, "success.");
                    JSONArray result = new JSONArray();
                    result.add(words.get(Base64.getEncoder().encodeToString(speech)));
                    reply.put("result", result);
                }
            }
        } catch (RuntimeException e) {
            answer(reply, 3300, "parameters error.");
        }
        send(exchange, 200, reply);
    }

    private static void answer(JSONObject reply, int no, String message) {
        reply.put("err_no", no);
        reply.put("err_msg", message);
        reply.put("sn", UUID.randomUUID().toString().toUpperCase());
    }

    private static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    private static void send(HttpExchange exchange, int status, JSONObject reply) throws IOException {
        byte[] body = reply.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    @Override
    public void close() {
        server.removeContext("/oauth/2.0/token");
        server.removeContext("/server_api");
    }
}
