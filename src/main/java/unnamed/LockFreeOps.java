/*
 * Contract for a lock-free operation, split into a prepare step that returns a Symbol and a
 * complete step.
 */
package unnamed;

public interface LockFreeOps {
    void complete(Object obj);

    Object getOp();

    Symbol prepare(Object obj);
}
