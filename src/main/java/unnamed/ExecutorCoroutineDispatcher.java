/*
 * Abstract CoroutineDispatcher base that also implements Closeable, so subclasses must provide
 * close.
 */
package unnamed;

import java.io.Closeable;

public abstract class ExecutorCoroutineDispatcher extends CoroutineDispatcher implements Closeable {
}
