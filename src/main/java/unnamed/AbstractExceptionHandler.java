/*
 * Base type for handlers that receive a Throwable; it implements both ExceptionHandler and
 * ByteType.
 */
package unnamed;

public abstract class AbstractExceptionHandler implements ExceptionHandler, ByteType {
    public abstract void handle(Throwable cause);
}
