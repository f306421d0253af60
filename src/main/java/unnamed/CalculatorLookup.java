/*
 * Has two roles. As a LabelProvider it picks one CalculatorFragment label function by its fixed
 * id and forwards the index to it. Its static helpers each build a message by concatenation and throw, so
 * although they are declared void they never return normally.
 */
package unnamed;

import androidx.fragment.app.Fragment;

import com.example.myapplication.CalculatorFragment;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

public final class CalculatorLookup implements LabelProvider {
    /**
     * Chooses the label function: 6 to 14 map to specific getters, and every other value,
     * including negatives, falls through to getBarthelLabel.
     */
    public final int id;

    public CalculatorLookup(int id) {
        this.id = id;
    }

    @Override // unnamed.LabelProvider
    public final String labelAt(int total) {
        // Example: id 9 with labelAt(2) returns getCha2ds2VascLabel(2), while id 3 with labelAt(2)
        // returns getBarthelLabel(2).
        switch (this.id) {
            case 6:
                return CalculatorFragment.getHamd17Label(total);
            case 7:
                return CalculatorFragment.getAbcd2Label(total);
            case 8:
                return CalculatorFragment.getHasBledLabel(total);
            case 9:
                return CalculatorFragment.getCha2ds2VascLabel(total);
            case 10:
                return CalculatorFragment.getGcsLabel(total);
            case 11:
                return CalculatorFragment.getBergBalanceLabel(total);
            case 12:
                return CalculatorFragment.getNihssLabel(total);
            case 13:
                return CalculatorFragment.getHamaLabel(total);
            case 14:
                return CalculatorFragment.getGad7Label(total);
            default:
                return CalculatorFragment.getBarthelLabel(total);
        }
    }

    public static void throwIntArgument(int i, String msg) {
        // The message comes first and the value is appended with no separator, so (5, "Bad size ")
        // gives "Bad size 5"; the helpers below keep this order even when the value parameter is
        // listed first.
        throw new IllegalArgumentException(msg + i);
    }

    public static void throwFragmentAlreadyAttached(Fragment fragment, String str) {
        // Calls fragment.toString() explicitly, so a null fragment raises NullPointerException
        // instead of this IllegalStateException.
        throw new IllegalStateException(str + fragment.toString() + " is already attached to a FragmentManager.");
    }

    public static void throwObjectArgument(Object obj, String message) {
        throw new IllegalArgumentException(message + obj);
    }

    public static void throwPairArgument(Object obj, String str, Object obj2) {
        throw new IllegalArgumentException(str + obj + obj2);
    }

    public static void throwRuntime(String message) {
        throw new RuntimeException(message);
    }

    public static void throwFloatArgument(String str, float f) {
        throw new IllegalArgumentException(str + f);
    }

    public static void throwFloatState(String str, float f, Object obj, float f2) {
        // Adds a closing parenthesis after f2; str and obj must supply any opening parenthesis and
        // separators.
        throw new IllegalStateException(str + f + obj + f2 + ")");
    }

    public static void throwIndexOutOfBounds(String str, int i, Object obj, int i2) {
        throw new IndexOutOfBoundsException(str + i + obj + i2);
    }

    public static void throwStateWithValues(String s, Object first, Object second, Object third) {
        throw new IllegalStateException(s + first + second + third);
    }

    public static void throwStateWithFour(String s, Object first, Object second, Object third, Object fourth) {
        throw new IllegalStateException(s + first + second + third + fourth);
    }

    public static void throwJsonSyntax(StringBuilder b, Object obj, Throwable t) {
        // Changes the caller's builder by appending obj before throwing, and keeps t as the cause.
        b.append(obj);
        throw new JsonSyntaxException(b.toString(), t);
    }

    public static void throwJsonIO(Object obj, String str) {
        // obj.toString() is called directly, so a null obj throws NullPointerException rather than
        // printing null.
        throw new JsonIOException(str + obj.toString());
    }

    public static void throwKeyArgument(Object obj, String message, Object obj2) {
        // Example: (3, "Bad value ", "size") gives Bad value 3 for key "size".
        throw new IllegalArgumentException(message + obj + " for key \"" + obj2 + '\"');
    }

    public static void throwUnsupported(String message) {
        throw new UnsupportedOperationException(message);
    }

    public static void throwArgument(Object obj, String str) {
        throw new IllegalArgumentException(str + obj);
    }

    public static void throwStatePair(Object obj, String message, Object obj2) {
        throw new IllegalStateException(message + obj + obj2);
    }

    public static void throwStateDetail(Object obj, String message) {
        throw new IllegalStateException((message + obj).toString());
    }

    public static void throwStateValue(Object obj, String str) {
        throw new IllegalStateException(str + obj);
    }

    public static void throwStateObject(Object obj, String message) {
        throw new IllegalStateException(message + obj);
    }
}
