/*
 * Receives the results of a ChatRequestTask on the main thread: each streamed piece, the whole
 * reply once the stream ends (onFailure, the name the callers use), or an error message.
 */
package unnamed;

public interface ChatCallback {
    void onMessage(String chunk);

    /** The whole reply at the end of the stream. */
    void onFailure(String fullText);

    void onError(String message);
}
