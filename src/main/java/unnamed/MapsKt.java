/*
 * Map helpers. capacityFor sizes a hash map, and listToMap and copyToMap build read-only results
 * for zero or one entry and an insertion-ordered LinkedHashMap for more.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class MapsKt extends ContextUtils {
    // Initial capacity that holds the given number of entries without rehashing at load factor 0.75.
    public static int capacityFor(int expectedSize) {
        if (expectedSize < 0) {
            // Negative sizes are returned unchanged.
            return expectedSize;
        } else if (expectedSize < 3) {
            // Small sizes just add one; for example, 2 gives 3.
            return expectedSize + 1;
        } else {
            // For example, 12 gives 12 / 0.75 + 1 = 17. Sizes from 2^30 up give Integer.MAX_VALUE
            // so the float result cannot overflow int.
            return expectedSize < 1073741824 ? (int)((float)expectedSize / 0.75F + 1.0F) : Integer.MAX_VALUE;
        }
    }

    public static Map listToMap(ArrayList pairs) {
        Map result;
        switch(pairs.size()) {
            case 0:
                // Empty and single-pair inputs get immutable maps, so callers must not try to
                // modify the result.
                result = EmptyMapSingleton.INSTANCE;
                break;
            case 1:
                Pair pair = (Pair) pairs.get(0);
                result = Collections.singletonMap(pair.first, pair.second);
                break;
            default:
                Map map = new LinkedHashMap(capacityFor(pairs.size()));
                Iterator iterator = pairs.iterator();

                while(iterator.hasNext()) {
                    Pair it = (Pair) iterator.next();
                    // Pairs go in list order; for a repeated key, the last pair's value wins.
                    map.put(it.first, it.second);
                }

                result = map;
        }

        return result;
    }

    public static Map copyToMap(Map source) {
        Map result;
        switch (source.size()) {
            case 0:
                result = EmptyMapSingleton.INSTANCE;
                break;
            case 1:
                Map.Entry entry = (Map.Entry) source.entrySet().iterator().next();
                Object key = entry.getKey();
                Object value = entry.getValue();
                result = Collections.singletonMap(key, value);
                break;
            default:
                // Two or more entries are copied into a LinkedHashMap, which keeps the source's
                // iteration order.
                result = new LinkedHashMap(source);
        }

        return result;
    }
}
