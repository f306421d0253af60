/*
 * STAND-IN for the chat-model service (Volcengine Ark chat completions), used by the start and the
 * tests: a local HTTP server on 127.0.0.1 that reads the request ChatRequestTask sends
 * (Bearer key, messages, "stream": true) and answers in the streamed form the app reads
 * ("data: {chunk}" lines ending with "data: [DONE]"). The reply is built from the request's own
 * text: the user's notes placed under the 【headings】 the system prompt names. A wrong key gets
 * HTTP 401 with an Ark-style error body. Point the app at it with ChatApi.endpoint = url().
 */
package com.example.myapplication;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ChatModelServer {
    private static final Pattern HEADING = Pattern.compile("【([^】]+)】");
    private static final Pattern PAST = Pattern.compile("既往|以前|病史|长期|过敏|手术|多年");

    private final HttpServer server;
    private final String key;

    private ChatModelServer(String key) throws IOException {
        this.key = key;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/api/v3/chat/completions", this::handle);
        server.start();
    }

    /** Starts a server that accepts only this API key. */
    public static ChatModelServer start(String key) throws IOException {
        return new ChatModelServer(key);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/v3/chat/completions";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            if (!("Bearer " + key).equals(ex.getRequestHeaders().getFirst("Authorization"))) {
                send(ex, 401, error("AuthenticationError", "the API key is invalid"));
                return;
            }
            String system = "";
            String user = "";
            try {
                JsonObject req = JsonParser.parseString(
                        new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
                for (JsonElement m : req.getAsJsonArray("messages")) {
                    JsonObject msg = m.getAsJsonObject();
                    if ("system".equals(msg.get("role").getAsString())) system = msg.get("content").getAsString();
                    if ("user".equals(msg.get("role").getAsString())) user = msg.get("content").getAsString();
                }
                // The request's model field is never read, so any model or none is accepted,
                // whereas the real chat-completions service requires a valid model in each
                // request.
                if (!req.has("stream") || !req.get("stream").getAsBoolean()) throw new IllegalArgumentException();
            } catch (RuntimeException e) {
                send(ex, 400, error("InvalidParameter", "expected a streamed chat-completions request"));
                return;
            }
            stream(ex, reply(system, user));
        } finally {
            ex.close();
        }
    }

    /** The user's sentences under the prompt's headings; one heading means body text only. */
    static String reply(String system, String user) {
        List<String> headings = new ArrayList<>();
        Matcher m = HEADING.matcher(system);
        while (m.find()) {
            if (!headings.contains(m.group(1))) headings.add(m.group(1));
        }
        String text = user.trim();
        if (headings.size() < 2) return text;
        Map<String, StringBuilder> parts = new LinkedHashMap<>();
        for (String h : headings) parts.put(h, new StringBuilder());
        String[] sentences = text.split("[，。；,;\\n]+");
        for (int i = 0; i < sentences.length; i++) {
            String s = sentences[i].trim();
            if (s.isEmpty()) continue;
            String h = i == 0 ? headings.get(0)
                    : parts.containsKey("既往史") && PAST.matcher(s).find() ? "既往史" : headings.get(1);
            parts.get(h).append(parts.get(h).length() == 0 ? "" : "，").append(s);
        }
        StringBuilder out = new StringBuilder();
        for (Map.Entry<String, StringBuilder> e : parts.entrySet()) {
            if (e.getValue().length() == 0) continue;
            out.append(out.length() == 0 ? "" : "\n").append("【").append(e.getKey()).append("】")
                    .append(e.getValue()).append("。");
        }
        return out.toString();
    }

    private static void stream(HttpExchange ex, String text) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "text/event-stream; charset=utf-8");
        ex.sendResponseHeaders(200, 0);
        OutputStream os = ex.getResponseBody();
        int i = 0;
        while (i < text.length()) {
            int end = text.offsetByCodePoints(i, Math.min(6, text.codePointCount(i, text.length())));
            JsonObject delta = new JsonObject();
            delta.addProperty("content", text.substring(i, end));
            os.write(line(delta, end == text.length() ? "stop" : null));
            os.flush();
            i = end;
        }
        os.write("data: [DONE]\n\n".getBytes(StandardCharsets.UTF_8));
        os.flush();
    }

    private static byte[] line(JsonObject delta, String finish) {
        JsonObject choice = new JsonObject();
        choice.addProperty("index", 0);
        choice.add("delta", delta);
        choice.addProperty("finish_reason", finish);
        JsonArray choices = new JsonArray();
        choices.add(choice);
        JsonObject chunk = new JsonObject();
        // Each chunk carries only object and choices; chunks from the real service also include
        // fields such as id, created and model.
        chunk.addProperty("object", "chat.completion.chunk");
        chunk.add("choices", choices);
        return ("data: " + chunk + "\n\n").getBytes(StandardCharsets.UTF_8);
    }

    private static String error(String code, String message) {
        JsonObject err = new JsonObject();
        err.addProperty("code", code);
        err.addProperty("message", message);
        JsonObject root = new JsonObject();
        root.add("error", err);
        return root.toString();
    }

    private static void send(HttpExchange ex, int status, String body) throws IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, b.length);
        ex.getResponseBody().write(b);
    }
}
