/*
 * Continuation base for coroutines that may only run with the empty context. The constructor
 * rejects a completion carrying any other context, and getContext always reports the empty one.
 */
package unnamed;

public abstract class RestrictedSuspendContinuation
extends SuspendContinuationBase {
    public RestrictedSuspendContinuation(Continuation continuation) {
        super(continuation);
        // A null completion is accepted without any context check.
        if (continuation == null) return;
        if (continuation.getContext() == ContextKey2.EMPTY) return;
        TransitionEasing.throwIllegalArgument("Coroutines with restricted suspension must have EmptyCoroutineContext");
        throw null;
    }

    @Override
    public ContextBase getContext() {
        return ContextKey2.EMPTY;
    }
}
