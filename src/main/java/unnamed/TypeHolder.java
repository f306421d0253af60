/*
 * A declaration container that also reports a Class through getType.
 */
package unnamed;

public interface TypeHolder extends DeclarationContainer {
    Class getType();
}
