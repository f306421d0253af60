/*
 * Per-thread value created lazily from Utf8Old.a(), after failing fast when owner is null.
 */
package unnamed;

import androidx.emoji2.text.flatbuffer.Utf8Old;

public final class Utf8ThreadLocal extends ThreadLocal  {
    @Override
    public final Object initialValue() {
        owner.getClass();
        return Utf8Old.a();
    }

    public final BufferSupplier owner;

    public Utf8ThreadLocal(BufferSupplier bufferSupplier) {
        owner = bufferSupplier;
    }
}
