/*
 * Empty abstract subclass of ContextUtils that adds no members of its own.
 */
package unnamed;

public abstract class RestrictedContext
extends ContextUtils {
}
