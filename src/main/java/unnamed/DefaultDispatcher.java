/*
 * Singleton dispatcher that hands every task to one shared CoroutineScheduler, sized from
 * DispatcherDefaults. A plain dispatch and a yield dispatch differ only in the int value passed to
 * the scheduler, and the context argument is ignored.
 */
package unnamed;

public final class DefaultDispatcher extends ExecutorCoroutineDispatcher {
    public static final DefaultDispatcher INSTANCE;
    public CoroutineScheduler scheduler;

    static {
        DefaultDispatcher defaultDispatcher = new DefaultDispatcher();
        // The scheduler is assigned before INSTANCE is published, so no caller sees the dispatcher
        // without one.
        defaultDispatcher.scheduler = new CoroutineScheduler(DispatcherDefaults.corePoolSize, DispatcherDefaults.maxPoolSize, DispatcherDefaults.idleWorkerKeepAliveNs);
        INSTANCE = defaultDispatcher;
    }

    @Override
    public final void close() {
        // close always throws, so the shared scheduler is never shut down through this object.
        throw new UnsupportedOperationException("Dispatchers.Default cannot be closed");
    }

    @Override
    public final void dispatch(ContextBase contextBase, Runnable runnable) {
        CoroutineScheduler.dispatchTask$default(this.scheduler, runnable, 6);
    }

    @Override
    public final void dispatchYield(ContextBase contextBase, Runnable runnable) {
        CoroutineScheduler.dispatchTask$default(this.scheduler, runnable, 2);
    }

    @Override
    public final String toString() {
        return "Dispatchers.Default";
    }
}
