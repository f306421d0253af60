/*
 * Executor whose mode, fixed at construction, decides how each runnable is run. Modes 0 and 1 hand
 * it to two ArchTaskExecutor static methods, and any other mode runs it at once on the calling
 * thread.
 */
package unnamed;

import androidx.arch.core.executor.ArchTaskExecutor;

import java.util.concurrent.Executor;

public final class DispatchingExecutor
implements Executor {
    public final int mode;

    public DispatchingExecutor(int n) {
        this.mode = n;
    }

    @Override
    public final void execute(Runnable runnable) {
        switch (this.mode) {
            case 0: {
                ArchTaskExecutor.a(runnable);
                return;
            }
            case 1: {
                ArchTaskExecutor.b(runnable);
                return;
            }
            default: {
                // Runs synchronously, so any exception propagates to whoever called execute.
                runnable.run();
                return;
            }
        }
    }
}
