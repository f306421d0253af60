/*
 * A context element that acts as its own single-entry context. Lookups and removals succeed only
 * when the requested key matches this element's key. Folding is delegated to ListBase.fold and
 * combining to ContextUtils.combine.
 */
package unnamed;

public abstract class AbstractContextElement
implements ContextElement {
    private final ContextKey key;

    public AbstractContextElement(ContextKey contextKey) {
        this.key = contextKey;
    }

    @Override
    public <R> R fold(R object, FoldOperation functionType) {
        // The result of ListBase.fold is cast to R unchecked.
        return (R) ListBase.fold(this, object, functionType);
    }

    @Override
    public ContextElement get(ContextKey contextKey) {
        // The getClass call throws NullPointerException for a null key before any matching is
        // done.
        contextKey.getClass();
        if (ContextUtils.matches(this.getKey(), contextKey)) {
            return this;
        }
        return null;
    }

    @Override
    public ContextKey getKey() {
        return this.key;
    }

    @Override
    public ContextBase minusKey(ContextKey contextKey) {
        contextKey.getClass();
        if (ContextUtils.matches(this.getKey(), contextKey)) {
            // Removing its own key leaves the empty context; any other key leaves this element
            // unchanged.
            return ContextKey2.EMPTY;
        }
        return this;
    }

    @Override
    public ContextBase plus(ContextBase contextBase) {
        contextBase.getClass();
        return ContextUtils.combine(this, contextBase);
    }
}
