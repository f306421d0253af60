/*
 * Serializable singleton whose readResolve turns every deserialized copy into SerialBase.instance
 * instead of a new object.
 */
package unnamed;

import java.io.Serializable;

public final class SerialSingleton implements Serializable {
    private static final long serialVersionUID = 0L;

    public static final SerialSingleton instance = new SerialSingleton();

    private final Object readResolve() {
        return SerialBase.instance;
    }
}
