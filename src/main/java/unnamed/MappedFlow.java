/*
 * Collects an upstream mapped flow and forwards its values to the downstream collector through a
 * ForwardingCollector. That collector shares a ValueRef that starts at the NULL_VALUE marker. The
 * suspension marker is passed through when upstream suspends; otherwise the unit result is
 * returned.
 */
package unnamed;

import androidx.slidingpanelayout.widget.FoldingFeatureObserver$registerLayoutStateChangeCallback$1$invokeSuspend$$inlined$mapNotNull$1;

public final class MappedFlow implements CollectableFlow {
    public final FoldingFeatureObserver$registerLayoutStateChangeCallback$1$invokeSuspend$$inlined$mapNotNull$1 upstream;

    public MappedFlow(FoldingFeatureObserver$registerLayoutStateChangeCallback$1$invokeSuspend$$inlined$mapNotNull$1 upstream) {
        this.upstream = upstream;
    }

    @Override
    public final Object collect(FlowCollectorLike collector, Continuation continuation) {
        // A fresh holder per collect call means separate collections never share the last seen
        // value.
        ValueRef previous = new ValueRef();
        previous.element = ListBase.NULL_VALUE;
        Object collect = this.upstream.collect(new ForwardingCollector(this, previous, collector), continuation);
        return collect == CoroutineSingletons.COROUTINE_SUSPENDED ? collect : UnitResult.INSTANCE;
    }
}
