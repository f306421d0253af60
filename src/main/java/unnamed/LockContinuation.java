/*
 * Represents a waiter on a Mutex that is woken by resuming a suspended continuation. tryAcquire
 * claims the waiter once through a 0-to-1 state swap and attempts the resume. release completes
 * that resume with the continuation's resumeToken.
 */
package unnamed;

public final class LockContinuation extends LockWaiter {
    public final Mutex mutex;
    public final ContinuationWrapper continuation;

    public LockContinuation(Mutex mutex, ContinuationWrapper continuation) {
        this.mutex = mutex;
        this.continuation = continuation;
    }

    @Override
    public final boolean tryAcquire() {
        // Only the caller that wins the swap may resume; any later call returns false without
        // touching the continuation.
        if (LockWaiter.stateUpdater.compareAndSet(this, 0, 1)) {
            ResumeHandler handler = new ResumeHandler(this.mutex, this);
            // A null result from tryResumeWith means the resume failed, and this reports false.
            return this.continuation.tryResumeWith(handler, CoroutineSupport.DEFAULT) != null;
        }
        return false;
    }

    @Override
    public final void release() {
        this.continuation.completeResume(this.continuation.resumeToken);
    }

    @Override
    public final String toString() {
        return "LockCont[" + null + ", " + this.continuation + "] for " + this.mutex;
    }
}
