/*
 * Consensus step for a Mutex whose state points at this operation. prepare agrees only when the
 * queue's next node is the queue itself, meaning nothing is linked after it; otherwise it returns
 * OWNER_MISMATCH. onDecided then replaces the Mutex state: a null decision installs NULL_VALUE,
 * and any other decision puts the queue back.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public final class LockedQueueState extends AtomicConsensus {
    public final LockedQueue queue;

    public LockedQueueState(LockedQueue lockedQueue) {
        this.queue = lockedQueue;
    }

    @Override
    public final Symbol prepare(Object object) {
        Mutex mutex = (Mutex) object;
        Object object2 = this.queue.getNextNode();
        if(object2 == this.queue)
            return null;
        else return ContextUtils.OWNER_MISMATCH;
    }

    @Override
    public final void onDecided(Object object, Object object2) {
        Mutex mutex = (Mutex) object;
        Object object3 = object2 == null ? ContextUtils.NULL_VALUE : this.queue;
        AtomicReferenceFieldUpdater atomicReferenceFieldUpdater = Mutex.stateUpdater;
        // Retry until the swap succeeds or another thread has replaced this operation
        while(!atomicReferenceFieldUpdater.compareAndSet(mutex, this, object3)
                && atomicReferenceFieldUpdater.get(mutex) == this) {
        }
    }
}
