/*
 * Base for one-argument transforms; toString prints the simple class name and the hex identity
 * hash, for example Foo@1b6d3586.
 */
package unnamed;

public abstract class AbstractTransform {
    public abstract Object transform(Object object);

    @Override
    public final String toString() {
        return this.getClass().getSimpleName() + '@' + CoroutineSupport2.hexIdentityHash(this);
    }
}
