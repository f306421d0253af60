/*
 * Collection helpers. addAllFrom copies elements into a collection, and removeAllMatching removes
 * items in place by a predicate's Boolean result.
 */
package unnamed;

import java.util.Collection;
import java.util.Iterator;

public abstract class CollectionUtilsKt extends CollectionUtilsBase {

    public static void addAllFrom(Collection collection, Iterable elements) {
        // A Collection source goes through a single addAll call; any other Iterable is walked one
        // item at a time.
        if (elements instanceof Collection) {
            collection.addAll((Collection) elements);
        } else {
            Iterator iterator = elements.iterator();

            while (iterator.hasNext()) {
                Object item = iterator.next();
                collection.add(item);
            }
        }
    }

    /**
     * Makes one pass and removes each item whose predicate result equals predicateResultToRemove,
     * returning true if anything was removed. For example, [1, 2, 3] with an is-even predicate and
     * true removes 2 and returns true. The iterator must support remove, and the predicate must
     * return a Boolean.
     */
    public static final boolean removeAllMatching(Iterable iterable, ByteType predicate, boolean predicateResultToRemove) {
        Iterator iterator = iterable.iterator();
        boolean result = false;

        while (true) {
            while (true) {
                boolean predicateResult;
                do {
                    if (!iterator.hasNext()) {
                        return result;
                    }

                    Object item = iterator.next();
                    Boolean predicateResultValue = (Boolean) predicate.invoke(item);
                    predicateResult = predicateResultValue;
                    if (predicateResult == predicateResultToRemove) {
                        iterator.remove();
                        result = true;
                    }
                } while (predicateResult != predicateResultToRemove);
            }
        }
    }


}
