/*
 * Adapts a plain Executor into a coroutine dispatcher. Tasks go straight to execute. If the
 * executor rejects one, the Job in the given context is cancelled with the rejection as its cause,
 * and the task is still handed to Unconfined. Two instances are equal and hash alike exactly when
 * they wrap the same executor object, and close shuts the executor down only when it is an
 * ExecutorService.
 */
package unnamed;

import java.lang.reflect.Method;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledThreadPoolExecutor;

public final class ExecutorDispatcher extends ExecutorCoroutineDispatcher implements Delay {
    public final Executor executor;

    public ExecutorDispatcher(Executor executor) {
        this.executor = executor;
        // For a ScheduledThreadPoolExecutor, the method held in
        // ExecutorReflection.removeOnCancelPolicyMethod is invoked reflectively with true. Other
        // executors, a null method, or any failure of the call leave the executor unchanged and
        // the constructor still succeeds.
        Method method = ExecutorReflection.removeOnCancelPolicyMethod;
        try {
            ScheduledThreadPoolExecutor scheduledThreadPoolExecutor = (ScheduledThreadPoolExecutor) (!(executor instanceof ScheduledThreadPoolExecutor) ? null : executor);
            if (scheduledThreadPoolExecutor == null) {
                return;
            }
            Method method2 = ExecutorReflection.removeOnCancelPolicyMethod;
            if (method2 != null) {
                method2.invoke(scheduledThreadPoolExecutor, true);
            }
        } catch (Throwable unused) {
        }
    }

    @Override
    public final void close() {
        Executor executor = this.executor;
        ExecutorService executorService = (ExecutorService) (executor instanceof ExecutorService ? executor : null);
        if (executorService != null) {
            executorService.shutdown();
        }
    }

    @Override
    public final void dispatch(ContextBase contextBase, Runnable runnable) {
        try {
            this.executor.execute(runnable);
        } catch (RejectedExecutionException e) {
            CancellationException cancellationException = new CancellationException("The task was rejected");
            cancellationException.initCause(e);
            // A context without a JOB element skips the cancellation but still falls back to
            // Unconfined.
            CancellableJob cancellableJob = (CancellableJob) contextBase.get(ContextKeys.JOB);
            if (cancellableJob != null) {
                cancellableJob.cancel(cancellationException);
            }
            Unconfined.INSTANCE.dispatch(contextBase, runnable);
        }
    }

    @Override
    public final int hashCode() {
        // identityHashCode agrees with equals, which compares executors by reference, not by their
        // own equals.
        return System.identityHashCode(this.executor);
    }

    @Override
    public final String toString() {
        return this.executor.toString();
    }

    @Override
    public final boolean equals(Object obj) {
        return (obj instanceof ExecutorDispatcher) && ((ExecutorDispatcher) obj).executor == this.executor;
    }
}
