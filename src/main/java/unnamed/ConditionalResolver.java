/*
 * Resolver that returns null when its ChannelCondition is satisfied and ListBase.PROCEED
 * otherwise.
 */
package unnamed;

public final class ConditionalResolver extends ConditionalBase {
    public final ChannelCondition condition;

    public ConditionalResolver(ParentNode parentNode, ChannelCondition condition) {
        super(parentNode);
        this.condition = condition;
    }

    @Override
    public Token resolve(Object data) {
        // The cast throws ClassCastException if data is not a ListNode.
        ListNode node = (ListNode) data;
        if (this.condition.isSatisfied()) {
            return null;
        }
        return ListBase.PROCEED;
    }
}
