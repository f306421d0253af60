/*
 * Contract for an object that exposes a StateNodeList and says whether it is active.
 */
package unnamed;

public interface StateHolder {

    public StateNodeList getNode();

    public boolean isActive();

}
