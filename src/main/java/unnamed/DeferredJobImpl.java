/*
 * Coroutine job tied to a ChannelHandle parent: completion asks the parent to cancel without a
 * cause, cancellation forwards its cause to the parent, and select registration and resumption are
 * delegated to that parent.
 */
package unnamed;

import java.util.concurrent.CancellationException;

public final class DeferredJobImpl extends CoroutineBase implements DeferredJob, CompletionListener {
    public final ChannelHandle parent;

    public DeferredJobImpl(ContextBase context, ChannelHandle handle) {
        super(context, true);
        this.parent = handle;
    }

    @Override
    public void onCompletionValue(Object state) {
        CoroutineSupport job = (CoroutineSupport) state;
        this.parent.tryCancel(null);
    }

    @Override
    public void onCancelled(boolean wasRoot, Throwable cause) {
        // The cause goes to the uncaught handler only when the parent refuses it and this is not a
        // root cancellation.
        if (!this.parent.tryCancel(cause) && !wasRoot) {
            ContextUtils.handleUncaught(context, cause);
        }
    }

    @Override
    public void cancel(CancellationException cause) {
        Object state = getState();
        if (state instanceof ActiveCompletion) {
            return;
        }
        if ((state instanceof ActiveNode) && ((ActiveNode) state).isActive()) {
            return;
        }
        // A null cause is replaced by a CancelToken that carries the default cancellation message.
        if (cause == null) {
            cause = new CancelToken(cancellationMessage(), null, this);
        }
        cancelWith(cause);
    }

    @Override
    public Object registerSelect(Resumable select) {
        return this.parent.registerSelect(select);
    }

    @Override
    public Object tryResume(Object result) {
        return this.parent.tryResume(result);
    }

    @Override
    public void cancelWith(CancellationException cause) {
        // The parent is disposed before this coroutine is cancelled.
        this.parent.dispose(cause);
        cancelCoroutine(cause);
    }
}
