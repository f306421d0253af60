/*
 * Adds accepts, which tells whether a value passes, to two collector contracts.
 */
package unnamed;

public interface ValuePredicate extends CollectorBase, FlowCollectorLike {
    boolean accepts(Object value);
}
