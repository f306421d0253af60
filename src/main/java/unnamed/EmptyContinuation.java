/*
 * Two fixed continuations that differ only by kind. ALREADY_COMPLETE (kind 0) throws
 * IllegalStateException from getContext and resumeWith. NO_OP (kind 1) reports the empty context
 * and ignores any resume.
 */
package unnamed;

public final class EmptyContinuation
implements Continuation {
    public static final EmptyContinuation ALREADY_COMPLETE = new EmptyContinuation(0);
    public static final EmptyContinuation NO_OP = new EmptyContinuation(1);
    public final int kind;

    public EmptyContinuation(int n) {
        this.kind = n;
    }

    private final void discard(Object object) {
    }

    @Override
    public final ContextBase getContext() {
        switch (this.kind) {
            case 0:
                throw new IllegalStateException("This continuation is already complete");
            default:
                return ContextKey2.EMPTY;
        }
    }

    @Override
    public final void resumeWith(Object object) {
        switch (this.kind) {
            case 0:
                throw new IllegalStateException("This continuation is already complete");
            default:
                return;
        }
    }

    @Override
    public String toString() {
        switch (this.kind) {
            case 0:
                return "This continuation is already complete";
            default:
                // Kind 1 falls back to Object.toString.
                return super.toString();
        }
    }
}
