/*
 * Runnable that reports one fixed error to a ChatCallback: kind 0 says no AI API key is configured
 * in the app settings, and any other kind says the AI returned an empty reply.
 */
package unnamed;

public final class MessageTask implements Runnable {
    public final int kind;
    public final ChatCallback owner;

    public MessageTask(ChatCallback table, int i) {
        this.kind = i;
        this.owner = table;
    }

    @Override
    public final void run() {
        int i = this.kind;
        ChatCallback cb = this.owner;
        switch (i) {
            case 0:
                cb.onError("未配置 AI API Key，请先在应用设置中填写（火山方舟控制台申请）");
                return;
            default:
                cb.onError("AI 返回为空");
                return;
        }
    }
}
