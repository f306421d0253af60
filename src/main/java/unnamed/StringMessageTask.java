/*
 * Runnable that delivers a stored string to a ChatCallback, through onMessage when kind is 0 and
 * through onComplete for any other kind; both the kind and the text are fixed at construction.
 */
package unnamed;

public final class StringMessageTask implements Runnable {
    public final int kind;
    public final ChatCallback owner;
    public final String message;

    public StringMessageTask(ChatCallback cb, String msg, int i) {
        this.kind = i;
        this.owner = cb;
        this.message = msg;
    }

    @Override
    public final void run() {
        int i = this.kind;
        String str = this.message;
        ChatCallback cb = this.owner;
        switch (i) {
            case 0:
                cb.onMessage(str);
                return;
            default:
                cb.onComplete(str);
                return;
        }
    }
}
