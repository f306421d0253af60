/*
 * Singleton context element that is its own key: get and minusKey compare the requested key with
 * itself through ContextUtils.matchesKey, fold applies the operation exactly once, and plus defers
 * to ContextUtils.combine.
 */
package unnamed;

public final class EmptyContext implements ContextElement, ContextKey {
    public static final EmptyContext INSTANCE = new EmptyContext();

    @Override
    public Object fold(Object initialSeed, FoldOperation operation) {
        return operation.invoke(initialSeed, this);
    }

    @Override
    public ContextElement get(ContextKey key) {
        ContextKey key2 = this;
        return ContextUtils.matchesKey(key2, key) ? this : null;
    }

    @Override
    public ContextKey getKey() {
        return this;
    }

    @Override
    public ContextBase minusKey(ContextKey key) {
        ContextKey key2 = this;
        // Removing its own key yields ContextKey2.INSTANCE; any other key leaves this element
        // unchanged.
        return ContextUtils.matchesKey(key2, key) ? ContextKey2.INSTANCE : this;
    }

    @Override
    public ContextBase plus(ContextBase context) {
        return ContextUtils.combine(this, context);
    }
}
