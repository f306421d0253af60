/*
 * Holds two parallel arrays of the given capacity, one for values and one for NodeSlot handles,
 * all initially null.
 */
package unnamed;

public final class SlotArrays {
    public final Object[] values;
    public final NodeSlot[] handles;

    public SlotArrays(ContextBase context, int capacity) {
        this.values = new Object[capacity];
        this.handles = new NodeSlot[capacity];
    }
}
