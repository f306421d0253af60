/*
 * Wraps a fixed StateNodeList, returns it from getNode and always reports itself as not active.
 */
package unnamed;

public final class FixedStateHolder implements StateHolder {

    public final StateNodeList state;

    public FixedStateHolder(StateNodeList state) {
        this.state = state;
    }

    @Override
        public StateNodeList getNode() {
            return state;
        }

    @Override
        public boolean isActive() {
            return false;
        }
}
