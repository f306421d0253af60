/*
 * Abstract pair of operations on a SlotOwner: a boolean test and a lookup of continuations.
 */
package unnamed;

public abstract class Resolver {
    public abstract boolean matches(SlotOwner buffer);
    public abstract SuspendContinuation[] resolveCandidates(SlotOwner buffer);
}
