/*
 * Compares two int arrays with the calculator fragment's usage ordering when kind is 0, and two
 * Double values in natural order for any other kind.
 */
package unnamed;

import com.example.myapplication.CalculatorFragment;

import java.util.Comparator;

public final class ArrayOrderComparator implements Comparator {
    /**
     * Fixed at construction. Elements of the wrong type raise ClassCastException in compare.
     */
    public final int kind;

    public ArrayOrderComparator(int i) {
        this.kind = i;
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        switch (this.kind) {
            case 0:
                return CalculatorFragment.compareCalculatorUsage((int[]) obj, (int[]) obj2);
            default:
                return ((Double) obj).compareTo((Double) obj2);
        }
    }
}
