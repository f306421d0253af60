/*
 * Pairs a Throwable with another context and forwards fold, get, minusKey and plus to that
 * context, so the cause is carried along without changing lookups. plus returns the inner
 * context's result, which no longer carries the cause.
 */
package unnamed;

public final class ExceptionContext implements ContextBase {
    public final Throwable cause;
    public final ContextBase context;

    @Override
    public final Object fold(Object initial, FoldOperation operation) {
        return context.fold(initial, operation);
    }
    @Override
    public final ContextBase minusKey(ContextKey key) {
        return context.minusKey(key);
    }
    @Override
    public final ContextElement get(ContextKey key) {
        return context.get(key);
    }
    @Override
    public final ContextBase plus(ContextBase context) {
        return this.context.plus(context);
    }

    public ExceptionContext(ContextBase context, Throwable throwable) {
        this.cause = throwable;
        this.context = context;
    }
}
