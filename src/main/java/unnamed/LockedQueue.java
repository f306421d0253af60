/*
 * A list node that carries a volatile owner, which toString prints.
 */
package unnamed;

public final class LockedQueue extends LockFreeLinkedListNode {

    public volatile Object owner;

    @Override
    public final String toString() {
        return "LockedQueue[" + owner + ']';
    }
}
