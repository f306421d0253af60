/*
 * Static holder for the chat-model client: the user's API key, the endpoint URL, the background
 * executor that runs ChatRequestTask, and helpers to post results onto the main thread and to read
 * a whole response body.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ChatApi {
    /** 火山方舟 API Key，由「设置」填写；null 或空都算未配置 */
    public static volatile String apiKey = "";
    /** Chat-completions URL; a setting so that runs and tests can point it at a local server. */
    public static volatile String endpoint = "https://ark.cn-beijing.volces.com/api/v3/chat/completions";
    /** One background thread: busy already keeps requests one at a time. */
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private ChatApi() {
    }

    /** Runs r on the main thread, since every callback touches views. */
    public static void postToMain(Runnable r) {
        MAIN.post(r);
    }

    /** Reads the whole stream as UTF-8 and closes it; null gives "". */
    public static String readAll(InputStream in) {
        if (in == null) return "";
        try (InputStream is = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = is.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }
}
