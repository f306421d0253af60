/*
 * Receives the results of a ChatRequestTask on the main thread: each streamed piece, the whole
 * reply once the stream ends (onComplete), or an error message.
 */
package unnamed;

public interface ChatCallback {
    void onMessage(String chunk);

    /** The whole reply at the end of the stream. */
    void onComplete(String fullText);

    void onError(String message);
}
