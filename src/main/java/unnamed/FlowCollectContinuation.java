/*
 * Continuation frame for collecting a MutableStateFlowLike: its fields hold the resume result, the
 * label and the locals kept across suspension. Resuming re-enters collect with this same frame.
 */
package unnamed;

public final class FlowCollectContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final MutableStateFlowLike sourceFlow;
    public FlowCollectorLike collector;
    public Object savedA;
    public MutableStateFlowLike flow;
    public SuspendState slot;
    public CancellableJob job;

    public FlowCollectContinuation(MutableStateFlowLike mutableStateFlowLike, Continuation continuation) {
        super(continuation);
        this.sourceFlow = mutableStateFlowLike;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Setting only the sign bit leaves the low bits of label, the resume point, unchanged when
        // collect is re-entered.
        this.label |= Integer.MIN_VALUE;
        this.sourceFlow.collect(null, this);
        return CoroutineSingletons.COROUTINE_SUSPENDED;
    }
}
