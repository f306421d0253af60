/*
 * Validator whose handleChildFailure always returns false for every child failure.
 */
package unnamed;

public final class NeverHandleExceptionHandler extends ParentChainValidator {
    @Override
    public final boolean handleChildFailure(Throwable cause) {
        return false;
    }
}
