/*
 * Single-slot channel buffer guarded by a ReentrantLock, where value holds either the latest
 * element or emptyMarker. A send to an empty slot hands the element to a queued receiver if one
 * accepts it, and otherwise stores it; a send to a full slot overwrites the stored element. A poll
 * takes the element and resets the slot, and every read and write of value happens under the lock.
 */
package unnamed;

import java.util.concurrent.locks.ReentrantLock;

public final class LockedValue extends ChannelBase {

    public final ReentrantLock lock;
    public Object value;

    @Override
    public final Object tryResume(final Object receiver) {
        final ReentrantLock lock = this.lock;
        lock.lock();
        LockFreeOps op;
        try {
            ClosedElement closed = closedForSend();
            if (closed != null) {
                return closed;
            }
            // When the slot already holds an element, the new one replaces it and no receiver is
            // consulted.
            if (this.value != CoroutineSupport2.emptyMarker) {
                this.value = receiver;
                return CoroutineSupport2.offerSuccess;
            }
            // Skips receivers whose prepare returns null. The element is stored if the queue runs
            // out, and a ClosedElement is returned as it is.
            do {
                op = pollReceiver();
                if (op == null) {
                    this.value = receiver;
                    return CoroutineSupport2.offerSuccess;
                }
                if (op instanceof ClosedElement) {
                    return op;
                }
            } while (op.prepare(receiver) == null);
        } finally {
            lock.unlock();
        }
        // complete runs after the lock is released, so the chosen receiver's completion does not
        // run under this lock.
        op.complete(receiver);
        return op.getOp();
    }

    @Override
    public final boolean addWaiter(final ResumableTask node) {
        final ReentrantLock reentrantLock = this.lock;
        reentrantLock.lock();
        try {
            // Registering under the same lock orders this call against tryResume's check of the
            // slot and the queue.
            return super.addWaiter(node);
        } finally {
            reentrantLock.unlock();
        }
    }

    @Override
    public final boolean isSealed() {
        return false;
    }

    @Override
    public final boolean isCancelled() {
        return false;
    }

    @Override
    public final boolean isEmpty() {
        final ReentrantLock reentrantLock = this.lock;
        reentrantLock.lock();
        try {
            return this.value == CoroutineSupport2.emptyMarker;
        } finally {
            reentrantLock.unlock();
        }
    }

    @Override
    public final boolean isCompleted() {
        return false;
    }

    @Override
    public final void cancelInternal(final boolean wasClosed) {
        final ReentrantLock reentrantLock = this.lock;
        reentrantLock.lock();
        try {
            this.value = CoroutineSupport2.emptyMarker;
        } finally {
            reentrantLock.unlock();
        }
        super.cancelInternal(wasClosed);
    }

    @Override
    public final Object getValueOrNull() {
        final ReentrantLock reentrantLock = this.lock;
        reentrantLock.lock();
        Object value;
        try {
            value = this.value;
            MarkerSymbol empty = CoroutineSupport2.emptyMarker;
            // An empty slot yields the close token if the channel is closed, or pollFailed if not;
            // a full slot is emptied before its element is returned.
            if (value == empty) {
                final Object closed = closedForSend();
                return (closed == null) ? CoroutineSupport2.pollFailed : closed;
            }
            this.value = empty;
        } finally {
            reentrantLock.unlock();
        }
        return value;
    }

    @Override
    public final String describeState() {
        final ReentrantLock reentrantLock = this.lock;
        reentrantLock.lock();
        try {
            return "(value=" + this.value + ")";
        } finally {
            reentrantLock.unlock();
        }
    }

    public LockedValue() {
        this.lock = new ReentrantLock();
        this.value = CoroutineSupport2.emptyMarker;
    }
}
