/*
 * Marker interface joining StateFlowLike and ValuePredicate, adding no members.
 */
package unnamed;

public interface TypedPredicate extends StateFlowLike, ValuePredicate {
}
