/*
 * Coroutine that hands an unhandled exception to ContextUtils.reportException with its own context
 * and returns true to mark it handled.
 */
package unnamed;

public class CoroutineExceptionReporter extends AbstractCoroutine {
    public CoroutineExceptionReporter(ContextBase coroutineContext, boolean initParentJob) {
        super(coroutineContext, initParentJob);
    }

    @Override
    public final boolean handleException(Throwable exception) {
        ContextBase context = this.context;
        ContextUtils.reportException(context, exception);
        return true;
    }
}
