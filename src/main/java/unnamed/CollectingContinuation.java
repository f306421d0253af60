/*
 * Continuation state for a suspended collect call. On resumption it stores the result, sets the
 * top bit of label, and re-enters collector.collect with itself as the continuation.
 */
package unnamed;

public final class CollectingContinuation
extends ContinuationImpl {
    public SafeCollector safeCollector;
    public Object result;
    public int label;
    public final SuspendFunction collector;

    public CollectingContinuation(SuspendFunction functionType, Continuation continuation) {
        super(continuation);
        this.collector = functionType;
    }

    @Override
    public final Object invokeSuspend(Object object) {
        this.result = object;
        // Only the top bit is ORed in and the lower bits are kept, so label 1 becomes 0x80000001.
        this.label |= Integer.MIN_VALUE;
        return this.collector.collect(null, this);
    }
}
