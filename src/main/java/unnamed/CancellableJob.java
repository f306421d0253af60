/*
 * Context element that can be cancelled with a cause and reports whether it is active.
 */
package unnamed;

import java.util.concurrent.CancellationException;

public interface CancellableJob extends ContextElement {
    void cancel(CancellationException cause);

    boolean isActive();
}
