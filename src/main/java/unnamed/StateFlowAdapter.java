/*
 * A read-only view of a source that must be a MutableStateFlowLike at runtime. Both methods
 * delegate through a cast, and collect always reports suspension, whatever the delegate returns.
 */
package unnamed;

public final class StateFlowAdapter implements StateFlowLike, FlowCollector {
    public final TypedPredicate source;

    public StateFlowAdapter(TypedPredicate source) {
        this.source = source;
    }

    @Override
    public final Object getValue() {
        return ((MutableStateFlowLike) this.source).getValue();
    }

    @Override
    public final Object collect(FlowCollectorLike flowCollectorLike, Continuation continuation) {
        ((MutableStateFlowLike) this.source).collect(flowCollectorLike, continuation);
        return CoroutineSingletons.COROUTINE_SUSPENDED;
    }
}
