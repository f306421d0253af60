/*
 * Continuation with a fixed context that caches its intercepted form. intercepted asks the
 * context's interceptor once and stores the answer. releaseIntercepted hands that answer back to
 * the interceptor and replaces the cache with EmptyContinuation.
 */
package unnamed;

public abstract class ContinuationImpl extends BaseContinuation {
    private transient Continuation intercepted;

    private final ContextBase _context;

    public ContinuationImpl(Continuation continuation, ContextBase contextBase) {
        super(continuation);
        this._context = contextBase;
    }

    @Override // unnamed.Continuation
    public ContextBase getContext() {
        ContextBase context = this._context;
        // getClass works here as a null check, so a continuation built with a null context fails
        // on its first getContext call.
        context.getClass();
        return context;
    }

    public final Continuation intercepted() {
        Continuation continuation = this.intercepted;
        if (continuation == null) {
            ContinuationInterceptor continuationInterceptor = (ContinuationInterceptor) getContext().get(ContextKeys.CONTINUATION_INTERCEPTOR);
            // With no interceptor, or an interceptor that returns null, the continuation stands
            // for itself.
            if (continuationInterceptor == null || (continuation = continuationInterceptor.interceptContinuation(this)) == null) {
                continuation = this;
            }
            this.intercepted = continuation;
        }
        return continuation;
    }

    @Override // unnamed.BaseContinuation
    public void releaseIntercepted() {
        Continuation continuation = this.intercepted;
        // Nothing is released when interception was never requested or returned this same object.
        // Afterwards the cache holds EmptyContinuation rather than null, so intercepted returns
        // that instead of asking the interceptor again.
        if (continuation != null && continuation != this) {
            ContextElement element = getContext().get(ContextKeys.CONTINUATION_INTERCEPTOR);
            element.getClass();
            ((ContinuationInterceptor) element).releaseInterceptedContinuation(continuation);
        }
        this.intercepted = EmptyContinuation.INSTANCE;
    }

    public ContinuationImpl(Continuation continuation) {
        // The context is taken from the completion; a null completion leaves it null until
        // getContext throws.
        this(continuation, continuation != null ? continuation.getContext() : null);
    }
}
