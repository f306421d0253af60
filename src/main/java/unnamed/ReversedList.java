/*
 * View that presents a backing list in reverse without copying it; each read goes to the source,
 * so later changes to the source show through.
 */
package unnamed;

import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public final class ReversedList extends AbstractListBase {
    public final List source;

    public ReversedList(List list) {
        this.source = list;
    }

    @Override
    public int getSize() {
        return this.source.size();
    }

    @Override
    public Object get(int i) {
        if (i < 0 || i > size() - 1) {
            throw new IndexOutOfBoundsException(MessageBuilders.build("Element index ", i, " must be in range [")
                    .append(new IntProgressionRange(0, size() - 1, 1)).append("].").toString());
        }
        // Index i maps to size-1-i: with five elements, get(0) reads source index 4 and get(4)
        // reads index 0, and an empty source rejects every index.
        return this.source.get((size() - 1) - i);
    }

    @Override
    public Iterator iterator() {
        return new ReverseIterator(this, 0);
    }

    @Override
    public ListIterator listIterator() {
        return new ReverseIterator(this, 0);
    }

    @Override
    public ListIterator listIterator(int i) {
        return new ReverseIterator(this, i);
    }
}
