/*
 * Immutable record of a completed continuation. It holds the result, the cancellation handler, the
 * onCancellation callback, the idempotent-resume token and the cancellation cause. The convenience
 * constructor and the static copy method both take an int bitmask that selects fields. In the
 * constructor a set bit nulls the matching argument, while in copy a set bit keeps the source's
 * field instead of the given one. equals, hashCode and toString cover all five fields.
 */
package unnamed;

import java.util.concurrent.CancellationException;

public final class CompletedContinuation {
    public final Object result;
    public final AbstractExceptionHandler cancelHandler;
    public final ByteType onCancellation;
    public final Object idempotentResume;
    public final Throwable cancelCause;

    public CompletedContinuation(Object object, AbstractExceptionHandler abstractExceptionHandler, ByteType functionType, Object object2, Throwable throwable) {
        this.result = object;
        this.cancelHandler = abstractExceptionHandler;
        this.onCancellation = functionType;
        this.idempotentResume = object2;
        this.cancelCause = throwable;
    }

    /**
     * Bit 2 drops the handler, bit 4 drops onCancellation and bit 0x10 drops the cause, and
     * idempotentResume is always null. For example, n = 0x14 keeps only the result and the
     * handler.
     */
    public CompletedContinuation(Object object, AbstractExceptionHandler abstractExceptionHandler, ByteType functionType, CancellationException cancellationException, int n) {
        this(object, (n & 2) != 0 ? null : abstractExceptionHandler, (n & 4) != 0 ? null : functionType, null, (n & 0x10) != 0 ? null : cancellationException);
    }

    /**
     * The result, onCancellation and idempotentResume always come from the source, and the mask
     * decides the handler and the cause. With n = 2 the source handler is kept and the given
     * exception becomes the new cause; with n = 0x12 the copy matches the source field for field.
     */
    public static CompletedContinuation copy(CompletedContinuation completedContinuation, AbstractExceptionHandler abstractExceptionHandler, CancellationException cancellationException, int n) {
        Object object;
        object = completedContinuation.result;
        if ((n & 2) != 0) {
            abstractExceptionHandler = completedContinuation.cancelHandler;
        }
        ByteType functionType = completedContinuation.onCancellation;
        Object object2 = completedContinuation.idempotentResume;
        Throwable throwable = cancellationException;
        if ((n & 0x10) != 0) {
            throwable = completedContinuation.cancelCause;
        }
        completedContinuation.getClass();
        return new CompletedContinuation(object, abstractExceptionHandler, functionType, object2, throwable);
    }

    @Override
    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof CompletedContinuation)) {
            return false;
        }
        CompletedContinuation completedContinuation = (CompletedContinuation)object;
        // Fields are compared with ContextUtils.matches in declaration order, stopping at the
        // first mismatch.
        if (!ContextUtils.matches(this.result, completedContinuation.result)) {
            return false;
        }
        if (!ContextUtils.matches(this.cancelHandler, completedContinuation.cancelHandler)) {
            return false;
        }
        if (!ContextUtils.matches(this.onCancellation, completedContinuation.onCancellation)) {
            return false;
        }
        if (!ContextUtils.matches(this.idempotentResume, completedContinuation.idempotentResume)) {
            return false;
        }
        if (!ContextUtils.matches(this.cancelCause, completedContinuation.cancelCause)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        Object object2 = this.result;
        // A 31-based polynomial over the five fields, with null counting as 0. When only result is
        // set with hash h, the total is h·31^4 = h·923521.
        int n = object2 == null ? 0 : object2.hashCode();
        AbstractExceptionHandler abstractExceptionHandler = this.cancelHandler;
        int n2 = 31 * n + (abstractExceptionHandler == null ? 0 : abstractExceptionHandler.hashCode());
        ByteType functionType = this.onCancellation;
        int n3 = 31 * n2 + (functionType == null ? 0 : functionType.hashCode());
        Object object3 = this.idempotentResume;
        int n4 = 31 * n3 + (object3 == null ? 0 : object3.hashCode());
        Throwable throwable = this.cancelCause;
        int n5 = throwable == null ? 0 : throwable.hashCode();
        return 31 * n4 + n5;
    }

    @Override
    public final String toString() {
        return "CompletedContinuation(result=" + this.result + ", cancelHandler=" + this.cancelHandler + ", onCancellation=" + this.onCancellation + ", idempotentResume=" + this.idempotentResume + ", cancelCause=" + this.cancelCause + ')';
    }
}
