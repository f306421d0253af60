/*
 * Receive request waiting on a channel. prepare tries to resume the stored continuation with the
 * value wrapped in a ResultBox, and complete then dispatches that resume. dispatch resumes it with
 * a failure instead when the channel closes.
 */
package unnamed;

public class ReceiveElement extends ResumableTask {
    public final ResumableContinuation channel;

    public ReceiveElement(ResumableContinuation channel) {
        this.channel = channel;
    }

    @Override
    public final TokenSymbol prepare(Object value) {
        final Object element = new ResultBox(value);
        // A null from tryResume means the continuation could not be resumed, so prepare returns
        // null. Any other result yields the shared resumeToken.
        Object result = channel.tryResume(cancellationHandlerFor(value), (ResultBox) element);
        if (result == null) {
            return null;
        }
        return CoroutineSupport2.resumeToken;
    }

    @Override
    public final void complete(Object value) {
        // The value is ignored here; prepare already handed it over, and this only dispatches
        // using the channel's resumeMode.
        channel.dispatchResume(channel.resumeMode);
    }

    @Override
    public final String toString() {
        return "ReceiveElement@" + CoroutineSupport2.hexIdentityHash(this) + "[receiveMode=1]";
    }

    @Override
    public final void dispatch(ClosedElement closed) {
        Throwable error = closed.cause;
        // The close cause is wrapped in a FailureResult and then a ResultBox, so the waiting side
        // gets the error and not a value.
        FailureResult failure = new FailureResult(error);
        ResultBox box = new ResultBox(failure);
        channel.resumeWith(box);
    }
}
