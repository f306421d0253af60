/*
 * Runnable that reports one fixed error to a ChatCallback: kind 0 says no AI API key is configured
 * in the app settings, and any other kind says the AI returned an empty reply.
 */
package unnamed;

public final class MessageTask implements Runnable {
    public final int kind;
    public final ChatCallback owner;

    public MessageTask(ChatCallback callback, int kind) {
        this.kind = kind;
        this.owner = callback;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                owner.onError("未配置 AI API Key，请先在应用设置中填写（火山方舟控制台申请）");
                return;
            default:
                owner.onError("AI 返回为空");
                return;
        }
    }
}
