/*
 * Immutable stepped integer range whose end is normalized at construction to the last value the
 * step actually reaches. The constructor rejects a step of 0 or Int.MIN_VALUE, then snaps
 * endInclusive. equals and hashCode treat all empty ranges as equal and otherwise compare start
 * and endInclusive. Iteration is handed to IntStepIterator with start, end and step.
 */
package unnamed;

import java.util.Iterator;

public final class IntProgressionRange implements RangeMarker, Iterable, ClosedRange {
    /**
     * Start 1 lies above end 0, so isEmpty is true.
     */
    public static final IntProgressionRange EMPTY = new IntProgressionRange(1, 0, 1);
    public final int start;
    public final int endInclusive;
    public final int step;

    public IntProgressionRange(int start, int end, int step) {
        if (step == 0) {
            TransitionEasing.throwIllegalArgument("Step must be non-zero.");
            throw null;
        }
        // Rejected because the descending branch computes -step, which overflows for MIN_VALUE.
        if (step == Integer.MIN_VALUE) {
            TransitionEasing.throwIllegalArgument("Step must be greater than Int.MIN_VALUE to avoid overflow on negation.");
            throw null;
        }
        this.start = start;
        // Snap the end to the last value actually reached by the step
        if (step > 0) {
            // Example: start 1, end 9, step 3 gives 9 mod 3 = 0 and 1 mod 3 = 1. The difference -1
            // wraps to 2, so end becomes 7 (values 1, 4, 7). With end 10 the difference is 0 and
            // end stays 10.
            if (start < end) {
                int i2 = end % step;
                // Java's % keeps the dividend's sign, so negative remainders are shifted into
                // 0..step-1.
                if (i2 < 0) {
                    i2 += step;
                }
                int i3 = start % step;
                if (i3 < 0) {
                    i3 += step;
                }
                int i4 = (i2 - i3) % step;
                if (i4 < 0) {
                    i4 += step;
                }
                end -= i4;
            }
        } else {
            if (step >= 0) {
                TransitionEasing.throwIllegalArgument("Step is zero.");
                throw null;
            }
            // Mirror case for descending ranges. Example: start 10, end 1, step -4 gives 10 mod 4
            // = 2 and 1 mod 4 = 1. The difference is 1, so end becomes 2 (values 10, 6, 2).
            if (start > end) {
                int i5 = -step;
                int i6 = start % i5;
                if (i6 < 0) {
                    i6 += i5;
                }
                int i7 = end % i5;
                if (i7 < 0) {
                    i7 += i5;
                }
                int i8 = (i6 - i7) % i5;
                if (i8 < 0) {
                    i8 += i5;
                }
                end += i8;
            }
        }
        this.endInclusive = end;
        this.step = step;
    }

    @Override
    public final boolean equals(Object other) {
        if (other instanceof IntProgressionRange) {
            if (!isEmpty() || !((IntProgressionRange) other).isEmpty()) {
                IntProgressionRange otherRange = (IntProgressionRange) other;
                int otherStart = otherRange.start;
                int thisStart = this.start;
                if (thisStart != otherStart || this.endInclusive != otherRange.endInclusive) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public final Comparable getEndInclusive() {
        return Integer.valueOf(this.endInclusive);
    }

    @Override
    public final Comparable getStart() {
        return Integer.valueOf(this.start);
    }

    @Override
    public final int hashCode() {
        // Every empty range hashes to -1, which matches equals treating all empty ranges as equal.
        if (isEmpty()) {
            return -1;
        }
        return (this.start * 31) + this.endInclusive;
    }

    public final boolean isEmpty() {
        // A descending range is empty only when its start lies below its end.
        if (this.step > 0 ? this.start > this.endInclusive : this.start < this.endInclusive) {
            return true;
        }
        return false;
    }

    @Override
    public final Iterator iterator() {
        return new IntStepIterator(start, endInclusive, step);
    }

    @Override
    public final String toString() {
        return this.start + ".." + this.endInclusive;
    }
}
