/*
 * Reports an uncaught coroutine exception. A static list built once at class load holds a single
 * DefaultHandler, and each handler in it receives the exception first. Afterwards the current
 * thread's uncaught exception handler receives it, with a RecoveredContextException for the
 * coroutine context attached as suppressed.
 */
package unnamed;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.ServiceConfigurationError;

public abstract class CoroutineExceptionHandlers {
    public static final List handlers;

    static {
        Iterator iterator;
        try {
            // A failure while building the handler list surfaces as ServiceConfigurationError
            // during class initialization.
            iterator = Arrays.asList(new DefaultHandler[]{new DefaultHandler()}).iterator();
        }
        catch (Throwable throwable) {
            throw new ServiceConfigurationError(throwable.getMessage(), throwable);
        }
        handlers = SequenceUtils.toList(SequenceUtils.asSequence(iterator));
    }

    public static final void handleCoroutineException(ContextBase coroutineContext, Throwable th) {
        Throwable throwable;
        for (DefaultHandler defaultHandler : (List<DefaultHandler>) handlers) {
            try {
                defaultHandler.handleException(th);
                continue;
            }
            catch (Throwable throwable2) {
                Thread thread = Thread.currentThread();
                Thread.UncaughtExceptionHandler uncaughtExceptionHandler = thread.getUncaughtExceptionHandler();
                // A handler that rethrows the very same exception has it passed on unchanged. Any
                // other failure is wrapped, with the original added as suppressed, so neither is
                // lost.
                if (th == throwable2) {
                    throwable = th;
                } else {
                    throwable = new RuntimeException("Exception while trying to handle coroutine exception", throwable2);
                    CoroutineSupport2.addSuppressed(throwable, th);
                }
                uncaughtExceptionHandler.uncaughtException(thread, throwable);
            }
        }
        Thread thread = Thread.currentThread();
        try {
            // Attaching the context is best effort; any failure here is swallowed so the final
            // report still happens.
            CoroutineSupport2.addSuppressed(th, new RecoveredContextException(coroutineContext));
        }
        catch (Throwable throwable3) {
        }
        // Reached after every handler has run, whether or not the handlers succeeded.
        thread.getUncaughtExceptionHandler().uncaughtException(thread, th);
    }
}
