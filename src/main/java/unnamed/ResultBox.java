/*
 * Immutable holder for one value. Equality and hashing follow that value. toString lets a
 * ClosedValue print itself and wraps anything else as Value(...), for example Value(42).
 */
package unnamed;

public final class ResultBox {
    public static final ResultBoxCompanion Companion = new ResultBoxCompanion();
    public final Object value;

    public ResultBox(Object object) {
        this.value = object;
    }

    @Override
    public final boolean equals(Object object) {
        // Equal only when the other object is a ResultBox and ContextUtils.matches accepts both
        // wrapped values.
        if (object instanceof ResultBox && ContextUtils.matches(this.value, ((ResultBox)object).value)) {
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        Object object = this.value;
        // A null value hashes to 0.
        if (object == null) {
            return 0;
        }
        return object.hashCode();
    }

    @Override
    public final String toString() {
        Object object = this.value;
        if (object instanceof ClosedValue) {
            return ((ClosedValue)object).toString();
        }
        return "Value(" + object + ')';
    }
}
