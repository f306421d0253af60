/*
 * Holds a single decision that is reached at most once per instance, even with concurrent callers.
 * transform returns the stored decision when there is one; otherwise it asks prepare for a
 * candidate and tries to publish it through decide. Either way, onDecided receives the input and
 * the winning decision. The field starts at the no-decision marker and changes only by
 * compare-and-swap through its raw offset.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

import sun.misc.Unsafe;

public abstract class AtomicConsensus extends AbstractTransform {
    public static final AtomicReferenceFieldUpdater consensusUpdater = AtomicReferenceFieldUpdater.newUpdater(AtomicConsensus.class, Object.class, "_consensus");
    /**
     * Computed during static initialization. If the field lookup fails, the Throwable is rethrown
     * unchecked and the class fails to initialize.
     */
    public static final long consensusOffset;
    private volatile Object _consensus = ListBase.NO_DECISION;

    static {
        try {
            consensusOffset = UnsafeAccess.UNSAFE.objectFieldOffset(AtomicConsensus.class.getDeclaredField("_consensus"));
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    public abstract void onDecided(Object obj, Object obj2);

    public abstract Marker prepare(Object obj);

    @Override
    public final Object transform(Object obj) {
        Object obj2 = this._consensus;
        if (obj2 == ListBase.NO_DECISION) {
            // Several threads may run prepare at once, but only one prepared value is stored; the
            // others' results are discarded.
            obj2 = decide(prepare(obj));
        }
        onDecided(obj, obj2);
        return obj2;
    }

    // Publishes the first decision only; later callers get the one already stored
    public final Object decide(Object obj) {
        Object obj2 = this._consensus;
        Marker noDecision = ListBase.NO_DECISION;
        if (obj2 != noDecision) {
            return obj2;
        }
        Unsafe unsafe = UnsafeAccess.UNSAFE;
        // The swap fails only if the field no longer holds the marker. The volatile read then
        // returns the winner. If the read still sees the marker, the loop tries the swap again.
        while (true) {
            if (unsafe.compareAndSwapObject(this, consensusOffset, noDecision, obj)) {
                return obj;
            }
            if (unsafe.getObjectVolatile(this, consensusOffset) != noDecision) {
                return this._consensus;
            }
        }
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
        throw (T) th;
    }
}
