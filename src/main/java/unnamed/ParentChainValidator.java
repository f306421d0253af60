/*
 * Builds a leaf scope node whose validity is fixed during construction. The constructor detaches
 * the node, then, if its parent node is a ContainerNode, follows container children upward and
 * stops at the first child that reports valid; isValid returns that stored result.
 */
package unnamed;

public class ParentChainValidator extends ScopeNode {
    public final boolean valid;

    public ParentChainValidator() {
        super(true);
        setParent(null);
        boolean validChain = false;
        FlowNode currentParent = getParentNode();
        ContainerNode container = (currentParent instanceof ContainerNode)
                ? (ContainerNode) currentParent
                : null;
        if (container != null) {
            // Walk up the parent chain until a valid node is found or the chain ends
            ScopeNode child = container.getChild();
            while (true) {
                if (child.isValid()) {
                    validChain = true;
                    break;
                }
                FlowNode grandChild = child.getParentNode();
                ContainerNode potentialChild = (grandChild instanceof ContainerNode)
                        ? (ContainerNode) grandChild
                        : null;
                // A parent that is not a ContainerNode ends the walk with the result still false.
                if (potentialChild == null) break;
                child = potentialChild.getChild();
            }
        }
        valid = validChain;
    }

    @Override
    public final boolean isValid() {
        return valid;
    }

    @Override
    public final boolean isLeaf() {
        return true;
    }
}
