/*
 * Runs one of several queued jobs chosen by mode, with the three Object fields cast to whatever
 * that job needs. Mode 2 is the main job: it builds a JSON chat request from a system and a user
 * prompt and POSTs it with the stored API key. It then reads the streamed reply line by line and
 * passes each piece, the full text, a notice or an error to a ChatCallback through
 * ChatApi.postToMain. Any exception in that request is sent back as a new ChatRequestTask with mode
 * 3, which calls the callback's onError.
 */
package unnamed;

import com.example.myapplication.MainActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public final class ChatRequestTask implements Runnable {

    public final Object second;
    public final Object third;
    public final Object first;
    /**
     * Selects the branch of run: 2 sends the chat
     * request, 3 reports an error, 4 passes received bytes to MainActivity, and any other value
     * logs a name mismatch. If the fields do not hold the types that branch casts to, run throws
     * ClassCastException.
     */
    public final int mode;

    public ChatRequestTask(Object first, Object second, Object third, int mode) {
        this.mode = mode;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final void run() {
                switch (mode) {
                    case 2:
                        // Streams a chat completion and reports chunks, the full text or errors to the callback
                        final String systemPrompt = (String) this.first;
        final String userPrompt = (String) this.second;
        final ChatCallback callback = (ChatCallback) this.third;
        HttpURLConnection conn = null;
        try {
            JsonArray messages = new JsonArray();
            // The system message is added only when the prompt is non-empty, so an empty prompt
            // sends just the user message.
            if (!systemPrompt.isEmpty()) {
                JsonObject sysMsg = new JsonObject();
                sysMsg.addProperty("role", "system");
                sysMsg.addProperty("content", systemPrompt);
                messages.add(sysMsg);
            }
            JsonObject userMsg = new JsonObject();
            userMsg.addProperty("role", "user");
            userMsg.addProperty("content", userPrompt);
            messages.add(userMsg);

            JsonObject root = new JsonObject();
            root.addProperty("model", "doubao-seed-2-1-turbo-260628");
            root.add("messages", messages);
            root.addProperty("temperature", 0.2);
            // Streaming makes the server reply with "data:" lines, which the reader loop below
            // parses.
            root.addProperty("stream", true);
            root.addProperty("max_tokens", 1500);
            JsonObject thinkingObj = new JsonObject();
            thinkingObj.addProperty("type", "disabled");
            root.add("thinking", thinkingObj);

            // With no key, no connection is opened. The break leaves the switch, and the finally
            // block runs with conn still null, so nothing is disconnected.
            if (ChatApi.apiKey == null || ChatApi.apiKey.isEmpty()) {
                ChatApi.postToMain(new MessageTask(callback, 0));
                break;
            }

            URL url = new URL(ChatApi.endpoint);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            // Connecting may take 15 s and each read 60 s. A timeout throws and is reported
            // through the catch block below.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(60000);
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Authorization", "Bearer " + ChatApi.apiKey);
            conn.setRequestProperty("Accept", "text/event-stream");
            conn.setDoOutput(true);

            // The body is written as UTF-8 and the stream is closed before getResponseCode, which
            // sends the request and waits for the status.
            try (OutputStream os = conn.getOutputStream()) {
                byte[] input = root.toString().getBytes(StandardCharsets.UTF_8);
                os.write(input);
            }

            int responseCode = conn.getResponseCode();
            InputStream inputStream = null;
            // Only a 2xx status reads the normal stream; anything else reads the error body.
            if (responseCode >= 200 && responseCode < 300) {
                inputStream = conn.getInputStream();
            } else {
                inputStream = conn.getErrorStream();
            }

            if (responseCode >= 200 && responseCode < 300) {
                StringBuilder full = new StringBuilder();
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8))) {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        line = line.trim();
                        // Lines without the "data:" prefix, such as blank separators, are skipped.
                        // For example, "data: {...}" becomes "{...}" after dropping five
                        // characters and trimming.
                        if (!line.startsWith("data:")) continue;
                        String jsonData = line.substring(5).trim();
                        // The "[DONE]" marker ends reading, even if more lines follow.
                        if (jsonData.equals("[DONE]")) break;

                        // A chunk that is not valid JSON, has no choices or has an empty choices
                        // array throws, and the exception is swallowed, so one bad line does not
                        // stop the stream.
                        try {
                            JsonObject chunk = JsonParser.parseString(jsonData).getAsJsonObject();
                            JsonArray choices = chunk.getAsJsonArray("choices");
                            JsonObject choice = choices.get(0).getAsJsonObject();
                            JsonObject delta = choice.has("delta") && !choice.get("delta").isJsonNull()
                                    ? choice.getAsJsonObject("delta") : null;
                            if (delta != null && delta.has("content") && !delta.get("content").isJsonNull()) {
                                String content = delta.get("content").getAsString();
                                if (!content.isEmpty()) {
                                    full.append(content);
                                    // Each non-empty piece is appended to the full text and also
                                    // sent on its own with flag 0 as it arrives.
                                    ChatApi.postToMain(new StringMessageTask(callback, content, 0));
                                }
                            }
                        } catch (Exception ignored) {}
                    }
                }

                String resultText = full.toString();
                // If no piece had content, the callback gets notice 1 instead of an empty result.
                // Otherwise it gets the whole text with flag 1.
                if (resultText.isEmpty()) {
                    ChatApi.postToMain(new MessageTask(callback, 1));
                } else {
                    ChatApi.postToMain(new StringMessageTask(callback, resultText, 1));
                }
            } else {
                // The whole error body is read and reported together with the status code.
                String err = ChatApi.readAll(inputStream);
                ChatApi.postToMain(new ChatErrorTask(callback, responseCode, err, 1));
            }

        } catch (final Exception e) {
            final String errMsg = e.getMessage();
            // Failures from building the request through reading the stream are all sent back as a
            // mode 3 task, which carries the message and the exception.
            ChatApi.postToMain(new ChatRequestTask(callback, errMsg, e, 3));
        } finally {
            // Runs on success, error and early exit alike, so the connection is always released
            // once opened.
            if (conn != null) conn.disconnect();
        }
                        break;
                    case 3:String errorMessage = (String) this.second;
                        ((ChatCallback) this.first).onError(errorMessage == null ? ((Exception) this.third).toString() : errorMessage);
                        break;
                    case 4:MainActivity.handleReceivedData((MainActivity) this.first,(byte[]) this.second,(String) this.third);
                        break;
                    default:
                        BleGattCallback gattCallback = (BleGattCallback) this.first;
        String deviceName = (String) this.second;
        String bleName = (String) this.third;
        // The message includes both the actual device name and the target name.
        MainActivity.logInfo(gattCallback.activity, "设备实际名【" + deviceName + "】与目标名【" + bleName + "】不一致，已自动同步目标名");
                }
    }
}
