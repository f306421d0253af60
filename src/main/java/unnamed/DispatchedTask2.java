/*
 * Base for a task that resumes a continuation on a dispatcher thread. Subclasses supply the
 * pending state, the delegate continuation, and what to do with a state that is cancelled before
 * delivery. run unwraps the delegate as a DispatchedContinuation and installs its thread context.
 * It then chooses between success, failure and cancellation, resumes, and restores the context.
 * Any throwable that escapes this machinery is combined with later failures and reported through
 * handleFatalException to the delegate's context.
 */
package unnamed;

import java.util.Objects;
import java.util.concurrent.CancellationException;

public abstract class DispatchedTask2
extends DispatchedTaskBase {
    /**
     * Only modes 1 and 2 check the job for cancellation before resuming; other values resume
     * without that check.
     */
    public int resumeMode;

    public DispatchedTask2(int n) {
        super(0L, DispatcherDefaults.DEFAULT);
        this.resumeMode = n;
    }

    public abstract void cancelCompletedResult(Object state, CancellationException cause);

    public abstract Continuation getDelegate();

    /**
     * Only an ActiveCompletion state counts as exceptional and yields its cause; any other state,
     * including null, yields null.
     */
    public Throwable getExceptionalResult(Object object) {
        ActiveCompletion activeCompletion;
        if (object instanceof ActiveCompletion) {
            activeCompletion = (ActiveCompletion)object;
        } else {
            activeCompletion = null;
        }
        if (activeCompletion != null) {
            return activeCompletion.cause;
        }
        return null;
    }

    /**
     * Returns the state unchanged; subclasses may override this to unwrap it.
     */
    public Object getSuccessfulResult(Object object) {
        return object;
    }

    public final void handleFatalException(Throwable throwable, Throwable throwable2) {
        Throwable throwable3;
        // Nothing to report when both are null. When both are present, the second is added as
        // suppressed to the first; otherwise whichever one is non-null is reported.
        if (throwable == null && throwable2 == null) {
            return;
        }
        if (throwable != null && throwable2 != null) {
            CoroutineSupport2.addSuppressed(throwable, throwable2);
        }
        if (throwable != null) {
            throwable3 = throwable;
        } else {
            throwable3 = throwable2;
        }
        FatalCoroutineException fatalCoroutineException = new FatalCoroutineException("Fatal exception in coroutines machinery for " + this + ". Please read KDoc to 'handleFatalException' method and report this incident to maintainers", Objects.requireNonNull(throwable3));
        ContextUtils.reportException(this.getDelegate().getContext(), fatalCoroutineException);
    }

    public abstract Object takeState();

    // Resumes the delegate with the taken state, or with a cancellation when its job is no longer active
    @Override
    public final void run() {
        Object result = UnitValue.INSTANCE;
        TaskContext taskContext = this.taskContext;
        try {
            // The delegate must be a DispatchedContinuation; a ClassCastException lands in the
            // outer catch and is reported as fatal.
            DispatchedContinuation dispatchedContinuation = (DispatchedContinuation) this.getDelegate();
            Continuation continuation = dispatchedContinuation.continuation;
            Object countOrElement = dispatchedContinuation.countOrElement;
            ContextBase context = continuation.getContext();
            Object oldValue = ListBase.updateThreadContext(context, countOrElement);
            UndispatchedContinuation undispatchedCoroutine;
            // NO_THREAD_ELEMENTS means the thread context was left untouched, so there is no
            // undispatched completion to update.
            if (oldValue != ListBase.NO_THREAD_ELEMENTS) {
                undispatchedCoroutine = CoroutineSupport2.updateUndispatchedCompletion(continuation, context, oldValue);
            } else {
                undispatchedCoroutine = null;
            }
            try {
                ContextBase continuationContext = continuation.getContext();
                Object state = this.takeState();
                Throwable exception = this.getExceptionalResult(state);
                Job job;
                // The job is looked up only for a non-exceptional state in mode 1 or 2, so an
                // exceptional state is delivered as is even if the job is cancelled.
                if (exception == null && (this.resumeMode == 1 || this.resumeMode == 2)) {
                    job = (Job) continuationContext.get(ContextKeys.JOB);
                } else {
                    job = null;
                }
                // An inactive job overrides a successful state. The subclass first cancels the
                // state, and then the continuation resumes with the job's cancellation exception.
                if (job != null && !job.isActive()) {
                    CancellationException cancellation = ((JobSupport) job).getCancellationException();
                    this.cancelCompletedResult(state, cancellation);
                    continuation.resumeWith(new ResultFailure(cancellation));
                } else if (exception != null) {
                    continuation.resumeWith(new ResultFailure(exception));
                } else {
                    continuation.resumeWith(this.getSuccessfulResult(state));
                }
            } finally {
                // The finally block restores the context even when resumeWith throws, unless an
                // undispatched coroutine reports that it is still using the context.
                if (undispatchedCoroutine == null || undispatchedCoroutine.clearThreadLocal()) {
                    ListBase.restoreThreadContext(context, oldValue);
                }
            }
        } catch (Throwable throwable) {
            try {
                // A failure in this step is wrapped as ResultFailure and reported together with
                // the primary throwable.
                taskContext.getClass();
            } catch (Throwable throwable2) {
                result = new ResultFailure(throwable2);
            }
            this.handleFatalException(throwable, ResultSupport.exceptionOrNull(result));
            return;
        }
        try {
            taskContext.getClass();
        } catch (Throwable throwable) {
            result = new ResultFailure(throwable);
        }
        // On the normal path only a failure from the step above is reported; with none,
        // handleFatalException returns at once.
        this.handleFatalException(null, ResultSupport.exceptionOrNull(result));
    }
}
