/*
 * Computes a value on first request and caches it, using double-checked locking so concurrent
 * callers all get the single result. The initializer is dropped once it has run. Serialization
 * writes a SerializedLazy holding the computed value, which forces initialization first.
 */
package unnamed;

import java.io.Serializable;

public final class SynchronizedLazy
implements Lazy,
Serializable {
    /**
     * Volatile, so the unlocked first read in getValue sees a value published inside the lock by
     * another thread.
     */
    public volatile Object cachedValue;
    public BooleanType initializer;
    public final Object lock;

    public SynchronizedLazy(BooleanType functionType) {
        functionType.getClass();
        this.initializer = functionType;
        this.cachedValue = ContextKeys.UNINITIALIZED;
        // The instance itself is the monitor.
        this.lock = this;
    }

    private final Object writeReplace() {
        return new SerializedLazy(this.getValue());
    }

    @Override
    public final Object getValue() {
        Object object;
        Object object2;
        Object object3 = this.cachedValue;
        // The fast path skips locking once a value exists. The second check inside the lock
        // catches a value stored by another thread between the first read and acquiring the lock.
        if (object3 == (object2 = ContextKeys.UNINITIALIZED)) {
            Object object4 = this.lock;
            synchronized (object4) {
                object = this.cachedValue;
                if (object == object2) {
                    BooleanType functionType = this.initializer;
                    functionType.getClass();
                    object = functionType.invoke();
                    this.cachedValue = object;
                    this.initializer = null;
                }
                return object;
            }
        }
        return object3;
    }

    @Override
    public final String toString() {
        // Reports the value only when it is already computed, so toString never triggers
        // initialization.
        if (this.cachedValue != ContextKeys.UNINITIALIZED) {
            return String.valueOf(this.getValue());
        }
        return "Lazy value not initialized yet.";
    }
}
