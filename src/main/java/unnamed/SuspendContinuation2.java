/*
 * Holds the resume state for owner.execute. invokeSuspend stores the incoming value, sets label's
 * top bit while keeping its lower bits, and calls execute again with a null first argument.
 */
package unnamed;

public final class SuspendContinuation2 extends ContinuationImpl {
    public final SuspendFunction owner;
    public DeferredJob result;
    public Object resultValue;
    public int label;

    public SuspendContinuation2(SuspendFunction function, ContinuationImpl continuationImpl) {
        super(continuationImpl);
        this.owner = function;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        resultValue = obj;
        label |= Integer.MIN_VALUE;
        return owner.execute(null, this);
    }
}
