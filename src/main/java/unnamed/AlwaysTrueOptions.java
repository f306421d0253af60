/*
 * DisposableHandle variant whose four status queries (ready, enabled, active, supported) all
 * unconditionally return true.
 */
package unnamed;

public final class AlwaysTrueOptions extends DisposableHandle {
    @Override
    public final boolean isReady() {
        return true;
    }

    @Override
    public final boolean isEnabled() {
        return true;
    }

    @Override
    public final boolean isActive() {
        return true;
    }

    @Override
    public final boolean isSupported() {
        return true;
    }
}
