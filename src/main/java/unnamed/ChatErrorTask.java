/*
 * Runnable that reports a non-2xx chat reply to a ChatCallback with its status code and a shortened
 * error body. Only kind 1 is used.
 */
package unnamed;

public final class ChatErrorTask implements Runnable {
    public final ChatCallback owner;
    public final int code;
    public final String body;
    public final int kind;

    public ChatErrorTask(ChatCallback cb, int code, String body, int kind) {
        this.owner = cb;
        this.code = code;
        this.body = body;
        this.kind = kind;
    }

    @Override
    public final void run() {
        String text = body == null ? "" : body.trim();
        if (text.length() > 200) {
            text = text.substring(0, 200) + "…";
        }
        owner.onError("AI 请求失败（HTTP " + code + "）：" + text);
    }
}
