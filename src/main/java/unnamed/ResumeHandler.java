/*
 * Callback taking a Throwable that unlocks a MutexLock for kinds 0 and 1, or resumes a
 * ContinuationHolder with unit for any other kind. Apart from the cast, the argument plays no
 * part, and unit is always returned.
 */
package unnamed;

public final class ResumeHandler extends FoldBase implements ByteType {

    public final int kind;
    public final Object state;

    /**
     * The lockContinuation argument is not kept; this form always builds a kind 0 handler around
     * the mutex.
     */
    public ResumeHandler(MutexLock mutex, LockContinuation lockContinuation) {
        super(1);
        this.kind = 0;
        this.state = mutex;
    }


    public ResumeHandler(int kind, Object state) {
        super(1);
        this.kind = kind;
        this.state = state;
    }

    @Override
    public final Object invoke(Object p1) {
        CoroutineSupport unit = CoroutineSupport.unit;
        switch (kind) {
            case 1: {
                Throwable th = (Throwable) p1;
                ((MutexLock) this.state).unlock();
                return unit;
            }
            case 0: {
                Throwable th = (Throwable) p1;
                ((MutexLock) this.state).unlock();
                return unit;
            }
            default: {
                Throwable th = (Throwable) p1;
                ((ContinuationHolder) this.state).resumeWith(unit);
                break;
            }
        }
        return unit;
    }
}
