/*
 * Abstract linked-list node for a pending sender. Subclasses supply the receive token, the result,
 * close handling and resume completion. cancelSend does nothing unless overridden.
 */
package unnamed;

public abstract class SenderBase extends LinkedListNode {

    public abstract TokenSymbol getReceiveResult();

    public abstract Object getResult();

    public abstract void resumeWithClosed(ClosedElement closedChannel);

    public abstract void completeResume();

    public void cancelSend() {
    }
}
