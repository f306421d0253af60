/*
 * Slot that lets one coroutine suspend until it is woken, using a single atomic _state field. Null
 * means the slot is free, EMPTY means it is claimed with nothing pending, the CANCELLED symbol
 * marks a wake-up that came while nobody waited, and a CancellableContinuation means a coroutine
 * is suspended in await. matches claims the slot and resolveCandidates frees it, resumeWaiter
 * either wakes the waiter or leaves the mark, and cancel clears the mark and reports whether one
 * was set.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

import sun.misc.Unsafe;

public final class SuspendState extends Resolver {
    public static final AtomicReferenceFieldUpdater STATE_UPDATER = AtomicReferenceFieldUpdater.newUpdater(SuspendState.class, Object.class, "_state");
    public static final long STATE_OFFSET;

    volatile Object _state;

    static {
        try {
            // The field offset lets the Unsafe compare-and-swap calls below address _state
            // directly.
            STATE_OFFSET = UnsafeAccess.UNSAFE.objectFieldOffset(SuspendState.class.getDeclaredField("_state"));
        } catch (Throwable thrown) {
            // A failed lookup is rethrown unchanged and aborts class initialisation.
            throw rethrow(thrown);
        }
    }

    @Override // unnamed.Resolver
    public final boolean matches(Candidate candidate) {
        MutableStateFlowLike mutableStateFlowImpl = (MutableStateFlowLike) candidate;
        // A slot that is already held is refused. Claiming it sets EMPTY, the value await expects
        // to swap out.
        if (_state != null) {
            return false;
        }
        _state = ContextUtils.EMPTY;
        return true;
    }

    @Override // unnamed.Resolver
    public final Continuation[] resolveCandidates(Candidate candidate) {
        MutableStateFlowLike mutableStateFlowImpl = (MutableStateFlowLike) candidate;
        _state = null;
        return ContextUtils.EMPTY_CONTINUATIONS;
    }

    public final Object await(FlowCollectContinuation continuation) {
        CancellableContinuation cancellableContinuation = new CancellableContinuation(ListBase.intercepted(continuation), 1);
        cancellableContinuation.initCancellability();
        Symbol empty = ContextUtils.EMPTY;
        CoroutineSupport unit;
        while (true) {
            STATE_UPDATER.getClass();
            Unsafe unsafe = UnsafeAccess.UNSAFE;
            long offset = STATE_OFFSET;
            // The continuation can only be installed over EMPTY, so a wake-up recorded before this
            // call, with state CANCELLED, is never missed.
            boolean swapped = unsafe.compareAndSwapObject(this, offset, empty, cancellableContinuation);
            unit = CoroutineSupport.UNIT;
            if (swapped) {
                break;
            }
            // State changed meanwhile: a value is already pending, resume at once
            if (unsafe.getObjectVolatile(this, offset) != empty) {
                cancellableContinuation.resumeWith(unit);
                break;
            }
        }
        // If resumeWith already ran, await returns UNIT without suspending; otherwise the
        // COROUTINE_SUSPENDED marker goes back to the caller.
        Object result = cancellableContinuation.getResult();
        if (result == CoroutineSingletons.COROUTINE_SUSPENDED) {
            return result;
        }
        return unit;
    }

    public final void resumeWaiter() {
        while (true) {
            Object objectVolatile = _state;
            // A free slot or one that is already marked needs no work, so repeated wake-ups
            // collapse into a single CANCELLED mark.
            if (objectVolatile == null) {
                return;
            }
            Symbol cancelled = ContextUtils.CANCELLED;
            if (objectVolatile == cancelled) {
                return;
            }
            Symbol empty = ContextUtils.EMPTY;
            if (objectVolatile == empty) {
                // With nobody waiting, the wake-up is recorded as CANCELLED. If the CAS loses a
                // race, the loop reads the state again and handles whatever replaced it.
                do {
                    STATE_UPDATER.getClass();
                    if (UnsafeAccess.UNSAFE.compareAndSwapObject(this, STATE_OFFSET, objectVolatile, cancelled)) {
                        return;
                    }
                } while (UnsafeAccess.UNSAFE.getObjectVolatile(this, STATE_OFFSET) == objectVolatile);
                continue;
            }
            // Any other value is a suspended continuation. It is swapped back to EMPTY before
            // being resumed, so only the caller that wins the CAS resumes it.
            do {
                STATE_UPDATER.getClass();
                if (UnsafeAccess.UNSAFE.compareAndSwapObject(this, STATE_OFFSET, objectVolatile, empty)) {
                    ((CancellableContinuation) objectVolatile).resumeWith(CoroutineSupport.UNIT);
                    return;
                }
            } while (UnsafeAccess.UNSAFE.getObjectVolatile(this, STATE_OFFSET) == objectVolatile);
        }
    }

    public final boolean cancel() {
        Symbol symbol = ContextUtils.EMPTY;
        STATE_UPDATER.getClass();
        // The state is reset to EMPTY unconditionally. A slot marked CANCELLED returns true and is
        // left EMPTY, ready for the next await, while a slot already EMPTY returns false.
        return UnsafeAccess.UNSAFE.getAndSetObject(this, STATE_OFFSET, symbol) == ContextUtils.CANCELLED;
    }

    // Throws a checked throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
