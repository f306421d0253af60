/*
 * Resumes a delegate continuation while swapping the thread's context elements around the call.
 * Any context saved in threadState is restored and cleared first. Then the delegate's context is
 * installed for this thread and the delegate is resumed. Afterwards the old state is restored when
 * no other undispatched continuation was found, or when the found one still held saved state,
 * which is then cleared.
 */
package unnamed;

public final class UndispatchedContinuation extends ChildFlow {
    /**
     * Must be assigned before afterResume or clearThreadLocal runs, since both call get on it
     * directly.
     */
    public ThreadLocal threadState;

    public UndispatchedContinuation(Continuation continuation, ContextBase context) {
        super(continuation, context);
    }

    /**
     * Returns true only when state was present and has just been set to null.
     */
    public final boolean clearThreadLocal() {
        ThreadLocal threadLocal = this.threadState;
        if (threadLocal.get() == null) {
            return false;
        }
        threadLocal.set(null);
        return true;
    }

    @Override
    public final void afterResume(Object obj) {
        ThreadLocal threadLocal = this.threadState;
        IndexedClassEntry state = (IndexedClassEntry) threadLocal.get();
        if (state != null) {
            ListBase.restoreContext((ContextBase) state.first, state.second);
            threadLocal.set(null);
        }
        Object result = CoroutineSupport2.toResult(obj);
        Continuation continuation = this.delegate;
        ContextBase context2 = continuation.getContext();
        Object oldState = ListBase.updateContext(context2, null);
        // The search for another undispatched continuation happens only when updateContext
        // returned something other than the no-elements marker.
        UndispatchedContinuation undispatched = oldState != ListBase.NO_THREAD_ELEMENTS ? CoroutineSupport2.updateUndispatchedCompletion(continuation, context2, oldState) : null;
        try {
            continuation.resumeWith(result);
        } finally {
            if (undispatched == null || undispatched.clearThreadLocal()) {
                ListBase.restoreContext(context2, oldState);
            }
        }
    }
}
