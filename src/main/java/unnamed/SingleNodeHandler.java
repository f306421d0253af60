/*
 * Guard for a conditional list operation on a ScopeNode. The node's state is compared by identity
 * with the StateHolder captured at construction, and the cancel handler goes to ConditionalBase.
 */
package unnamed;

public final class SingleNodeHandler extends ConditionalBase {
    public final ScopeNode node;
    public final StateHolder expect;

    public SingleNodeHandler(CancelHandlerBase cancelHandlerBase, ScopeNode scopeNode, StateHolder stateHolder) {
        super(cancelHandlerBase);
        this.node = scopeNode;
        this.expect = stateHolder;
    }

    @Override
    public final Symbol prepare(Object obj) {
        // Succeeds only while the node is still in the expected state
        if (this.node.getState() == this.expect) {
            return null;
        }
        return ListBase.CONFLICT;
    }
}
