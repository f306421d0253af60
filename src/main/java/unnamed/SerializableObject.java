/*
 * Serializable singleton whose readResolve swaps any deserialized copy for the shared instance, so
 * identity comparisons still hold after deserialization.
 */
package unnamed;

import java.io.ObjectStreamException;
import java.io.Serializable;

public final class SerializableObject implements Serializable {

    public static final SerializableObject instance = new SerializableObject();

    private Object readResolve() throws ObjectStreamException {
        return SerializableObject.instance;
    }
}
