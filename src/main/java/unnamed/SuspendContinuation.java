/*
 * Resumption frame for ContextUtils.emitAll. invokeSuspend stores the result, sets label's sign
 * bit to mark a resume, and re-enters emitAll with itself.
 */
package unnamed;

public final class SuspendContinuation extends ContinuationImpl {
    public FlowCollectorLike owner;
    public ChannelSource helper;
    public boolean started;
    public int label;
    public Object result;

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return ContextUtils.emitAll(null, null, false, this);
    }

    public SuspendContinuation(Continuation completion) {
        super(completion);
    }
}
