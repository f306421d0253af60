/*
 * Holds one shared default TriFunction, set to DefaultTriFunction.INSTANCE at class load.
 */
package unnamed;

public abstract class TriFunctionConstants {
    public static final TriFunction defaultFunction;

    static {
        defaultFunction = DefaultTriFunction.INSTANCE;
    }
}
