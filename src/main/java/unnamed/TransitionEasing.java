/*
 * Collects static helpers that build a message by appending their arguments to a StringBuilder and
 * then throw a given exception type, so none of them ever returns normally. The same class also
 * serves as a Material TextInputLayout length counter and a ConstraintLayout Interpolator. The
 * interpolator forwards the fraction to one of Transition's functions, chosen by the kind fixed at
 * construction. The length counter ignores kind.
 */
package unnamed;

import android.text.Editable;

import androidx.constraintlayout.core.state.Interpolator;
import androidx.constraintlayout.core.state.Transition;

import com.google.android.material.textfield.TextInputLayout;

import java.io.FileNotFoundException;

public final class TransitionEasing implements TextInputLayout.LengthCounter, Interpolator {

    /**
     * Values 18 to 23 each pick a specific Transition function, and every other value falls back
     * to Transition.b.
     */
    public final int kind;

    public TransitionEasing(int kind) {
        this.kind = kind;
    }

    /**
     * For example, expected 3 with array size 2 gives "Provided int[]'s size must be more than or
     * equal to span count. Expected:3, array size:2".
     */
    public static void throwSpanCountMismatch(int expected, int arraySize) {
        StringBuilder sb = new StringBuilder("Provided int[]'s size must be more than or equal to span count. Expected:");
        sb.append(expected);
        sb.append(", array size:");
        sb.append(arraySize);
        throw new IllegalArgumentException(sb.toString());
    }

    /**
     * Arguments are joined with no separator, so "a" and 1 give "a1".
     */
    public static void throwIllegalArgumentConcat(Object first, Object second) {
        StringBuilder sb = new StringBuilder();
        sb.append(first);
        sb.append(second);
        throw new IllegalArgumentException(sb.toString());
    }

    /**
     * The cause is kept on the thrown exception, so its stack trace stays reachable.
     */
    public static void throwIllegalStateConcat(Object first, Object second, Object third, Throwable cause) {
        StringBuilder sb = new StringBuilder();
        sb.append(first);
        sb.append(second);
        sb.append(third);
        throw new IllegalStateException(sb.toString(), cause);
    }

    /**
     * This throws a checked exception, so callers must declare FileNotFoundException. The prefix
     * is the second parameter but comes first in the message.
     */
    public static void throwFileNotFound(Object value, String prefix) throws FileNotFoundException {
        StringBuilder sb = new StringBuilder(prefix);
        sb.append(value);
        throw new FileNotFoundException(sb.toString());
    }

    /**
     * The prefix is the middle parameter but leads the message: ("x", "p:", "y") gives "p:xy".
     */
    public static void throwIllegalStateWithTwo(Object first, String prefix, Object second) {
        StringBuilder sb = new StringBuilder(prefix);
        sb.append(first);
        sb.append(second);
        throw new IllegalStateException(sb.toString());
    }

    /**
     * Appends to the caller's builder, so that builder is left changed after the throw.
     */
    public static void throwIllegalStateFromBuilder(Object value, StringBuilder sb) {
        sb.append(value);
        throw new IllegalStateException(sb.toString());
    }

    public static void throwIllegalArgument(String message) {
        throw new IllegalArgumentException(message);
    }

    /**
     * The float is appended in its Float.toString form, so "w=", 1.5f and "px" give "w=1.5px".
     */
    public static void throwIllegalArgumentWithFloat(String prefix, float number, Object suffix) {
        StringBuilder sb = new StringBuilder(prefix);
        sb.append(number);
        sb.append(suffix);
        throw new IllegalArgumentException(sb.toString());
    }

    /**
     * For example, "n=", 4 and "!" give "n=4!".
     */
    public static void throwIllegalArgumentWithInt(String prefix, int number, Object suffix) {
        StringBuilder sb = new StringBuilder(prefix);
        sb.append(number);
        sb.append(suffix);
        throw new IllegalArgumentException(sb.toString());
    }

    public static void throwIllegalArgumentWithThree(String prefix, Object first, Object second, Object third) {
        StringBuilder sb = new StringBuilder(prefix);
        sb.append(first);
        sb.append(second);
        sb.append(third);
        throw new IllegalArgumentException(sb.toString());
    }

    /**
     * Message is prefix plus value, and the original cause is kept.
     */
    public static void throwRuntimeWithValue(String prefix, Object value, Throwable cause) {
        StringBuilder sb = new StringBuilder(prefix);
        sb.append(value);
        throw new RuntimeException(sb.toString(), cause);
    }

    public static void throwRuntimeWithCause(String message, Throwable cause) {
        throw new RuntimeException(message, cause);
    }

    public static void throwRuntime(Throwable cause) {
        throw new RuntimeException(cause);
    }

    /**
     * Parameter order is value then prefix, but the message reads prefix then value.
     */
    public static void throwRuntimeWithMessage(Object value, String prefix) {
        StringBuilder sb = new StringBuilder(prefix);
        sb.append(value);
        throw new RuntimeException(sb.toString());
    }

    /**
     * Like the two-value state helper but throws IllegalArgumentException, again with the prefix
     * leading: ("x", "p:", "y") gives "p:xy".
     */
    public static void throwIllegalArgumentWithTwo(Object first, String prefix, Object second) {
        StringBuilder sb = new StringBuilder(prefix);
        sb.append(first);
        sb.append(second);
        throw new IllegalArgumentException(sb.toString());
    }

    public static void throwNullPointer(String message) {
        throw new NullPointerException(message);
    }

    public static void throwIllegalArgumentOfThree(String prefix, Object first, Object second, Object third) {
        StringBuilder sb = new StringBuilder(prefix);
        sb.append(first);
        sb.append(second);
        sb.append(third);
        throw new IllegalArgumentException(sb.toString());
    }

    /**
     * Message is prefix followed by value, despite the reversed parameter order.
     */
    public static void throwIllegalArgumentWithValue(Object value, String prefix) {
        StringBuilder sb = new StringBuilder(prefix);
        sb.append(value);
        throw new IllegalArgumentException(sb.toString());
    }

    /**
     * Same message layout as throwIllegalStateWithTwo: the prefix leads, then first, then second.
     */
    public static void throwIllegalStateOfTwo(Object first, String prefix, Object second) {
        StringBuilder sb = new StringBuilder(prefix);
        sb.append(first);
        sb.append(second);
        throw new IllegalStateException(sb.toString());
    }

    public static void throwIllegalState(String message) {
        throw new IllegalStateException(message);
    }

    public static void throwIllegalStateWithThree(String prefix, Object first, Object second, Object third) {
        StringBuilder sb = new StringBuilder(prefix);
        sb.append(first);
        sb.append(second);
        sb.append(third);
        throw new IllegalStateException(sb.toString());
    }

    @Override // com.google.android.material.textfield.TextInputLayout.LengthCounter
    public int countLength(Editable editable) {
        return TextInputLayout.a(editable);
    }

    @Override // androidx.constraintlayout.core.state.Interpolator
    public float getInterpolation(float fraction) {
        // Each call re-reads kind, which is final, so one instance always uses the same function.
        switch (this.kind) {
            case 18:
                return Transition.a(fraction);
            case 19:
                return Transition.h(fraction);
            case 20:
                return Transition.f(fraction);
            case 21:
                return Transition.e(fraction);
            case 22:
                return Transition.c(fraction);
            case 23:
                return Transition.g(fraction);
            default:
                return Transition.b(fraction);
        }
    }
}
