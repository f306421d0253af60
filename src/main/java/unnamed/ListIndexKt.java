/*
 * Returns a list's last index, which is size minus one and so -1 for an empty list; a null list
 * throws. Also raises ArithmeticException on index overflow.
 */
package unnamed;

import java.util.List;

public abstract class ListIndexKt extends ListBase {
    public static int lastIndex(List list) {
        list.getClass();
        return list.size() - 1;
    }

    public static void throwIndexOverflow() {
        throw new ArithmeticException("Index overflow has happened.");
    }
}
