/*
 * Replaces every serialized instance with SerialSingleton.instance and rejects direct
 * deserialization, so streams only ever carry the shared singleton.
 */
package unnamed;

import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.Serializable;

public final class SerializedSingleton extends SerialBase implements Serializable {
    public SerializedSingleton() {
        super(0);
    }

    private final Object writeReplace() {
        SerialSingleton instance = SerialSingleton.instance;
        return instance;
    }

    private final void readObject(ObjectInputStream input) throws InvalidObjectException {
        // Reached only when a stream holds this class itself instead of the replacement.
        throw new InvalidObjectException("Deserialization is supported via proxy only");
    }
}
