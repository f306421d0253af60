/*
 * Marker interface combining DeferredMarker and HandlerMarker without adding any members.
 */
package unnamed;

public interface DeferredJob extends DeferredMarker, HandlerMarker {
}
