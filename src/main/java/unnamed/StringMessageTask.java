/*
 * Runnable that delivers a stored string to a ChatCallback, through onMessage when kind is 0 and
 * through onComplete for any other kind; both the kind and the text are fixed at construction.
 */
package unnamed;

public final class StringMessageTask implements Runnable {
    public final int kind;
    public final ChatCallback owner;
    public final String message;

    public StringMessageTask(ChatCallback callback, String message, int kind) {
        this.kind = kind;
        this.owner = callback;
        this.message = message;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                owner.onMessage(message);
                return;
            default:
                owner.onComplete(message);
                return;
        }
    }
}
