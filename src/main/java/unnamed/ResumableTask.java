/*
 * Base class for tasks held in a lock-free list. getOp always returns offerSuccess; subclasses
 * implement dispatch.
 */
package unnamed;

public abstract class ResumableTask extends ElementHolder implements LockFreeOps {
    @Override
    public final Object getOp() {
        return CoroutineSupport2.offerSuccess;
    }

    public ByteType prepare2(Object op) {
        return null;
    }

    public abstract void dispatch(ClosedElement element2);
}
