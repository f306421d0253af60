/*
 * Continuation state for a suspending call. invokeSuspend stores the resumed result, sets the top
 * bit of label and re-enters runSuspending with this object as its state.
 */
package unnamed;

public final class CoroutineState extends ContinuationImpl {
    public Object first;
    public Object result;
    public int label;

    public CoroutineState(Continuation continuation) {
        super(continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // OR with Integer.MIN_VALUE sets only the sign bit, leaving the lower bits of label
        // unchanged.
        this.label |= Integer.MIN_VALUE;
        return ListBase.runSuspending(null, null, this);
    }
}
