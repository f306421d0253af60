/*
 * A bounded ring of tasks whose whole position state sits in one long, _state, changed only by
 * CAS: the low 30 bits hold the head counter, the next 30 bits the tail counter, bit 60 marks the
 * ring frozen and bit 61 closed. Producers claim a slot by advancing tail and then store the
 * element; consumers advance head and then clear the slot. When a ring cannot take more,
 * freezeAndNext blocks further changes and allocateNext copies the live slots into a ring of twice
 * the capacity, linked through _next. singleProducer loosens the slot checks for a ring with only
 * one adding thread.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicLongFieldUpdater;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

import sun.misc.Unsafe;

public final class LockFreeTaskQueue {

    /**
     * Returned by removeFirstOrNull to show that this ring is frozen and its contents now belong
     * to the successor.
     */
    public static final Symbol frozenSentinel = new Symbol(2, "REMOVE_FROZEN");
    private volatile Object _next;
    /**
     * Offset of _next, used for the Unsafe compare-and-swap that installs the successor ring.
     */
    public static final long nextOffset;
    public static final AtomicReferenceFieldUpdater<LockFreeTaskQueue, Object> nextUpdater =
            AtomicReferenceFieldUpdater.newUpdater(LockFreeTaskQueue.class, Object.class, "_next");
    public static final AtomicLongFieldUpdater stateUpdater;
    public final boolean singleProducer;
    public final int capacity;
    /**
     * The capacity must be a power of two, so that masking a 30-bit counter with capacity - 1
     * gives the slot index.
     */
    public final int mask;
    private volatile long _state;
    public final AtomicReferenceArray array;

    public LockFreeTaskQueue(int capacity, boolean singleProducer) {
        this.capacity = capacity;
        this.singleProducer = singleProducer;
        this.mask = capacity - 1;
        this._next = null;
        this._state = 0L;
        this.array = new AtomicReferenceArray(capacity);
        // For example, capacity 8 gives mask 7 and 8 & 7 = 0, so it passes; capacity 6 gives 6 & 5
        // = 4, so it fails. Failures go through throwIllegalState.
        if (!(mask <= 1073741823)) {
            TransitionEasing.throwIllegalState("Check failed.");
            throw null;
        } else if ((capacity & this.mask) == 0) {
        } else {
            TransitionEasing.throwIllegalState("Check failed.");
            throw null;
        }
    }

    public final LockFreeTaskQueue allocateNext(long state) {
        for (; ; ) {
            LockFreeTaskQueue next = (LockFreeTaskQueue) _next;
            if (next != null) {
                return next;
            }

            // The successor has twice the capacity and the same producer mode.
            LockFreeTaskQueue next2 = new LockFreeTaskQueue(capacity * 2, singleProducer);
            int i2 = (int) (0x3fffffffL & state);
            // Counters are copied unmasked and placed with the new mask: with capacity 4, head 3
            // and tail 6, old slots 3, 0, 1 (counters 3, 4, 5) land in slots 3, 4, 5 of an 8-slot
            // ring.
            for (int i3 = (int) ((0xfffffffc0000000L & state) >> 30); (mask & i2) != (mask & i3); i2++) {
                Object obj = this.array.get(mask & i2);
                Object o;
                if (obj == null) {
                    // A claimed slot whose element has not arrived yet becomes a placeholder
                    // holding its counter; tryAddLast fills it in later.
                    o = new OpDescriptorMarker(i2);
                } else {
                    o = obj;
                }

                next2.array.set(next2.mask & i2, o);
            }

            // Head, tail and the closed bit are kept; only the frozen bit is cleared, so the
            // successor accepts work.
            next2._state = 0xefffffffffffffffL & state;
            Unsafe unsafe;
            long offset;
            // If another thread installs a successor first, the outer loop reads _next again and
            // returns that thread's ring.
            do {
                unsafe = UnsafeHolder.UNSAFE;
                offset = nextOffset;
            } while (!unsafe.compareAndSwapObject(this, offset, null, next2) &&
                    unsafe.getObjectVolatile(this, offset) == null);
        }
    }

    public final int tryAddLast(Object element) {
        for (; ; ) {
            long state = this._state;
            // A frozen ring gives 1 and a closed ring gives 2; both mean the element was not added
            // here. 0 means added.
            if ((0x3000000000000000L & state) != 0L) {
                return (0x2000000000000000L & state) != 0L ? 2 : 1;
            }

            int head = (int) (0x3fffffffL & state);
            int tail = (int) ((0xfffffffc0000000L & state) >> 30);
            int mask = this.mask;
            // The ring reports full while two slots are still free: with capacity 8, head 0 and
            // tail 6, (6 + 2) & 7 = 0 equals the head index.
            if ((tail + 2 & mask) == (head & mask)) {
                return 1;
            }
            // With several producers the slot must be empty, because a consumer may have advanced
            // head but not yet cleared it.
            if (singleProducer || this.array.get(tail & mask) == null) {
                int i2 = tail + 1 & 0x3fffffff;
                // Flag bits and head are kept, and tail + 1 wraps at 30 bits.
                if (stateUpdater.compareAndSet(this, state, (long) i2 << 30 | 0xf00000003fffffffL & state)) {
                    // The element is stored only after the slot is claimed, so a consumer can
                    // briefly see the slot as null.
                    this.array.set(tail & mask, element);
                    LockFreeTaskQueue this_ = this;
                    // Copy the element into every frozen successor that still holds a placeholder for this slot
                    while ((this_._state & 0x1000000000000000L) != 0L) {
                        this_ = this_.freezeAndNext();

                        AtomicReferenceArray ref = this_.array;
                        int index = this_.mask & tail;
                        Object obj = ref.get(index);
                        if (obj instanceof OpDescriptorMarker && ((OpDescriptorMarker) obj).index == tail) {
                            ref.set(index, element);
                        } else {
                            this_ = null;
                        }

                        if (this_ == null) {
                            break;
                        }
                    }
                    return 0;
                }
                continue;
            }
            int capacity = this.capacity;
            // If the slot is still occupied, small rings (under 1024) and rings more than half
            // full return 1 so the caller can move on; larger ones retry.
            if (capacity < 1024 || (tail - head & 0x3fffffff) > capacity >> 1) {
                break;
            }
        }
        return 1;
    }

    public final boolean close() {
        for (; ; ) {
            long state = _state;
            // Closing an already closed ring returns true, a frozen ring cannot be closed and
            // returns false, and otherwise bit 61 is set.
            if ((state & 0x2000000000000000L) != 0L) {
                return true;
            }
            if ((state & 0x1000000000000000L) != 0L) {
                return false;
            }
            long state3 = state | 0x2000000000000000L;
            if (stateUpdater.compareAndSet(this, state, state3)) {
                return true;
            }
        }
    }

    public final int size() {
        long state = _state;
        // Wrap-around is handled by the mask: head 0x3ffffffe and tail 1 give (1 - 0x3ffffffe) &
        // 0x3fffffff = 3.
        return (int) ((state & 0xfffffffc0000000L) >> 30) - (int) (0x3fffffffL & state) & 0x3fffffff;
    }

    public final boolean isEmpty() {
        long state;
        state = _state;
        // Raw head and tail counters are compared, not masked indexes.
        return (int) (0x3fffffffL & state) == (int) ((0xfffffffc0000000L & state) >> 30);
    }

    public final LockFreeTaskQueue freezeAndNext() {
        for (; ; ) {
            long state = _state;
            // The frozen bit is set at most once; later calls skip straight to allocateNext, which
            // returns the successor that already exists.
            if ((state & 0x1000000000000000L) == 0L) {
                long state3 = state | 0x1000000000000000L;
                if (!stateUpdater.compareAndSet(this, state, state3)) {
                    continue;
                }
                state = state3;
            }
            return allocateNext(state);
        }
    }

    public final Object removeFirstOrNull() {
        LockFreeTaskQueue this_ = this;
        for (; ; ) {
            long state = _state;
            if ((state & 0x1000000000000000L) != 0L) {
                return LockFreeTaskQueue.frozenSentinel;
            }
            int i = (int) (state & 0x3fffffffL);
            int mask = this.mask;
            int index = mask & i;
            // The ring is empty when the tail index equals the head index.
            if (((int) ((state & 0xfffffffc0000000L) >> 30) & mask) == index) {
                return null;
            }
            Object element = array.get(index);
            // A null slot was claimed but not yet filled; with several producers this spins until
            // the element arrives.
            if (element == null) {
                if (!singleProducer) {
                    continue;
                }
            } else if (!(element instanceof OpDescriptorMarker)) {
                long newHead = i + 1 & 0x3fffffff;
                // Head is advanced before the slot is cleared, so only the thread that wins this
                // CAS returns the element.
                if (stateUpdater.compareAndSet(this, state, state & ~0x3fffffffL | newHead)) {
                    array.set(this.mask & i, null);
                    return element;
                }
                if (singleProducer) {
                    for (; ; ) {
                        long state2 = this_._state;
                        int i2 = (int) (state2 & 0x3fffffffL);
                        if ((state2 & 0x1000000000000000L) != 0L) {
                            this_ = this_.freezeAndNext();
                        } else {
                            if (!stateUpdater.compareAndSet(this_, state2, state2 & ~0x3fffffffL | newHead)) {
                                continue;
                            }
                            this_.array.set(i2 & this_.mask, null);
                            this_ = null;
                        }
                        if (this_ == null) {
                            return element;
                        }
                    }
                }
                continue;
            }
            // A placeholder, or a null slot when there is one producer, gives null here.
            return null;
        }
    }

    static {
        // A failure to resolve the field offset or build the updater is rethrown unchecked from
        // the class initializer.
        try {
            nextOffset = UnsafeHolder.UNSAFE.objectFieldOffset(LockFreeTaskQueue.class.getDeclaredField("_next"));
            stateUpdater = AtomicLongFieldUpdater.newUpdater(LockFreeTaskQueue.class, "_state");
        } catch (Throwable th) {
            throw rethrowUnchecked(th);
        }
    }

    // Rethrows any throwable without declaring it as checked
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
