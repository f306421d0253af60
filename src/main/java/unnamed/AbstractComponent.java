/*
 * Declares an abstract subclass of CoroutineSupport2 that adds no members.
 */
package unnamed;

public abstract class AbstractComponent extends CoroutineSupport2 {
}
