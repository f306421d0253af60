/*
 * Callback that carries a context and receives its outcome through resumeWith.
 */
package unnamed;

public interface Continuation {

    public abstract ContextBase getContext();

    public abstract void resumeWith(Object obj);
}
