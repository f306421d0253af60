/*
 * The class initializer sets recoveryFlag to 0 and computes two class names. Each name comes from
 * getCanonicalName, with a fixed fallback string used if the lookup throws.
 */
package unnamed;

public abstract class StackTraceInfo {
    public static final int recoveryFlag;

    static {
        recoveryFlag = 0;
        Object baseName;
        try {
            baseName = ContinuationImplBase.class.getCanonicalName();
        } catch (Throwable throwable) {
            baseName = new FailureHolder(throwable);
        }
        // exceptionOrNull is non-null only for the FailureHolder made in the catch, so the
        // fallback name is used only when the lookup threw.
        String baseContinuationClassName = (String) (ResultUtils.exceptionOrNull(baseName) != null
                ? "kotlin.coroutines.jvm.internal.BaseContinuationImpl" : baseName);
        Object recoveryName;
        try {
            recoveryName = StackTraceInfo.class.getCanonicalName();
        } catch (Throwable throwable) {
            recoveryName = new FailureHolder(throwable);
        }
        String stackTraceRecoveryClassName = (String) (ResultUtils.exceptionOrNull(recoveryName) != null
                ? "kotlinx.coroutines.internal.StackTraceRecoveryKt" : recoveryName);
    }
}
