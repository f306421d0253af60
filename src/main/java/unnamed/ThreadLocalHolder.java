/*
 * Keeps one event loop per thread. On the first request a blocking loop bound to the current
 * thread is created and stored; later calls on the same thread reuse it.
 */
package unnamed;

public abstract class ThreadLocalHolder {
    public static final ThreadLocal current = new ThreadLocal<>();

    public static ThreadLoop getEventLoop() {
        ThreadLocal threadLocal = current;
        ThreadLoop loop = (ThreadLoop) threadLocal.get();
        if (loop != null) {
            return loop;
        }
        BlockingThreadLoop blockingLoop = new BlockingThreadLoop(Thread.currentThread());
        threadLocal.set(blockingLoop);
        return blockingLoop;
    }
}
