/*
 * Sender entry that carries an already buffered element: getResult hands back that element, both
 * resume hooks do nothing, and getReceiveResult always returns the shared resumeToken.
 */
package unnamed;

public final class SendBuffered extends SenderBase {
    public final Object element;

    public SendBuffered(Object value) {
        element = value;
    }

    @Override
    public Object getResult() {
        return element;
    }

    @Override
    public void resumeWithClosed(ClosedElement closed) {
    }

    @Override
    public Token getReceiveResult() {
        return CoroutineSupport2.resumeToken;
    }

    @Override
    public void completeResume() {
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("SendBuffered@");
        // Renders as SendBuffered@ followed by the hex identity hash, then the element in
        // parentheses.
        sb.append(CoroutineSupport2.hexIdentityHash(this));
        sb.append("(");
        sb.append(this.element);
        sb.append(")");
        return sb.toString();
    }
}
