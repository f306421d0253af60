/*
 * Handles cancellation of one node in a chain of ContainerNode objects. cancel walks forward from
 * node and tries to subscribe a fresh handler of the same kind to each following node's handle.
 * Once no further node is left, it resumes owner with owner.prepareResult(state, value).
 */
package unnamed;

public final class ResumeCancelHandler extends CancelHandlerBase {
    public final ScopeNode owner;
    public final ActiveNode state;
    public final ContainerNode node;
    public final Object value;

    public ResumeCancelHandler(ScopeNode owner, ActiveNode state, ContainerNode node, Object value) {
        this.owner = owner;
        this.state = state;
        this.node = node;
        this.value = value;
    }

    @Override
    public final Object invoke(Object obj) {
        cancel((Throwable) obj);
        return CoroutineSupport.INSTANCE;
    }

    @Override
    public final void cancel(Throwable th) {
        ContainerNode next = ScopeNode.nextOf(this.node);
        if (next != null) {
            while (true) {
                // A result other than COROUTINE_SUSPENDED ends the walk without resuming owner.
                // The suspended marker moves on to the next node, and running out of nodes falls
                // through to the resume below.
                Object call = CoroutineSupport2.subscribeWithDefaults(next.handle, new ResumeCancelHandler(this.owner, this.state, next, this.value), 1);
                SuspendMarker suspendMarker = SuspendMarker.COROUTINE_SUSPENDED;
                if (call != suspendMarker) {
                    return;
                }
                ContainerNode following = ScopeNode.nextOf(next);
                if (following == null) {
                    break;
                }
                next = following;
            }
        }
        ScopeNode scopeNode = this.owner;
        scopeNode.resume(scopeNode.prepareResult(this.state, this.value));
    }
}
