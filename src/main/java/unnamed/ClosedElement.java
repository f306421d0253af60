/*
 * Marker for a closed channel that stores an optional cause: it is its own result and its own op,
 * its hooks do nothing, and prepare and getReceiveResult return the shared resumeToken.
 */
package unnamed;

public final class ClosedElement extends SenderBase implements LockFreeOps {
    public final Throwable cause;

    public ClosedElement(Throwable cause) {
        this.cause = cause;
    }

    @Override
    public Object getResult() {
        return this;
    }

    @Override
    public void resumeWithClosed(ClosedElement closed) {
    }

    @Override
    public Token getReceiveResult() {
        return CoroutineSupport2.resumeToken;
    }

    @Override
    public void completeResume() {
    }

    @Override
    public Object getOp() {
        return this;
    }

    @Override
    public Token prepare(Object yieldValue) {
        return CoroutineSupport2.resumeToken;
    }

    @Override
    public void complete(Object yieldValue) {
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Closed@");
        sb.append(CoroutineSupport2.hexIdentityHash(this));
        sb.append("[");
        // Renders as Closed@ followed by the hex identity hash and the cause in brackets, showing
        // null when no cause was given.
        sb.append(this.cause);
        sb.append("]");
        return sb.toString();
    }

    public Throwable getSendException() {
        Throwable th = this.cause;
        // Without a cause, each call builds a fresh error with the message Channel was closed; the
        // receive variant below does the same.
        if (th == null) {
            th = new ClosedSendError("Channel was closed");
        }
        return th;
    }

    public Throwable getReceiveException() {
        Throwable th = this.cause;
        if (th == null) {
            th = new ClosedReceiveError("Channel was closed");
        }
        return th;
    }
}
