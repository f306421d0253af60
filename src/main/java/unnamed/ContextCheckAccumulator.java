/*
 * Counts the elements of an emission context while checking them against the collector's own
 * context, as a fold step taking a running count and one element. Ordinary elements must be the
 * exact instance the collector holds under the same key. The job element is walked up through
 * ChildFlow parents until it meets the collector's job; reaching another job throws.
 */
package unnamed;

public final class ContextCheckAccumulator extends FoldBase implements FoldOperation {
    public final SafeCollector safeCollector;

    @Override
    public final Object invoke(Object count, Object element) {
        int currentCount = ((Number) count).intValue();
        ComparableElement el = (ComparableElement) element;
        ContextKey key = el.getKey();
        ComparableElement contextElement = this.safeCollector.elements.get(key);
        if (key != ContextKeys.JOB_KEY) {
            // Integer.MIN_VALUE marks a mismatch and keeps the folded total negative, so it cannot
            // match any real element count.
            return el != contextElement ? Integer.MIN_VALUE : currentCount + 1;
        }
        // The collector's job, which may be null if its context has none.
        CancellableJob elementParent = (CancellableJob) contextElement;
        CancellableJob jobParent = null;
        CancellableJob currentJob = (CancellableJob) el;
        // Climb through scoped children until the expected job or a non-scoped job is reached
        while (true) {
            if (currentJob != null) {
                if (currentJob == elementParent) {
                    jobParent = elementParent;
                    break;
                } else {
                    if (!(currentJob instanceof ChildFlow)) {
                        jobParent = currentJob;
                        break;
                    }
                    FlowNode node = ((ChildFlow) currentJob).getParentNode();
                    if (node != null) {
                        currentJob = node.getParent();
                    } else {
                        jobParent = null;
                        break;
                    }
                }
            } else {
                jobParent = null;
                break;
            }
        }
        // Compares by reference: the walk must end on the very same job the collector was created
        // with.
        if (!(jobParent == elementParent)) {
            String message = "Flow invariant is violated:\n\t\tEmission from another coroutine is detected.\n\t\tChild of " + jobParent + ", expected child of " + elementParent + ".\n\t\tFlowCollector is not thread-safe and concurrent emissions are prohibited.\n\t\tTo mitigate this restriction please use 'channelFlow' builder instead of 'flow'";
            throw new IllegalStateException(message.toString());
        }
        // Both sides lacking a job is accepted but adds nothing, e.g. two matching non-job
        // elements and no job total 2.
        if (elementParent == null) {
            return currentCount;
        }
        return currentCount + 1;
    }

    public ContextCheckAccumulator(SafeCollector safeCollector) {
        super(2);
        this.safeCollector = safeCollector;
    }
}
