/*
 * Marker subtype of Continuation that adds no members of its own.
 */
package unnamed;

public interface ScopedContinuation extends Continuation {
}
