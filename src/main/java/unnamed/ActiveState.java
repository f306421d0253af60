/*
 * Stateless PendingState singleton, created in the static initializer, whose text form is
 * "Active".
 */
package unnamed;

public final class ActiveState implements PendingState {
    public static final ActiveState INSTANCE;

    @Override
    public final String toString() {
        return "Active";
    }

    static {
        ActiveState instance = new ActiveState();
        INSTANCE = instance;
    }
}
