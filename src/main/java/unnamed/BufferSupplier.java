/*
 * Supplier that calls Utf8Old.a() on every get and returns its result.
 */
package unnamed;

import androidx.emoji2.text.flatbuffer.Utf8Old;

import java.util.function.Supplier;

public final class BufferSupplier implements Supplier {
    @Override
    public final Object get() {
        return Utf8Old.a();
    }
}
