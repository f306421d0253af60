/*
 * Tracks one collector's slot in a shared source. matches claims a free slot, recording the
 * source's current replay index and lowering the source's minimum collector index if needed.
 * resolveCandidates frees the slot again and returns the continuations produced by updating the
 * collector index from the old position.
 */
package unnamed;

public final class WaitingRequestSlot extends Resolver {
    /** -1 marks the slot free, so a new slot can be claimed by matches. */
    public long pendingPosition = -1;
    public PendingContinuation pendingSegment;

    @Override
    public final boolean matches(SharedSource source) {
        SharedSourceImpl request = (SharedSourceImpl) source;
        long j = this.pendingPosition;
        // A non-negative position means the slot is already taken, so it is not claimed again.
        if (j >= 0) {
            return false;
        }
        long j2 = request.replayIndex;
        if (j2 < request.minCollectorIndex) {
            request.minCollectorIndex = j2;
        }
        this.pendingPosition = j2;
        return true;
    }

    @Override
    public final Continuation[] resolveCandidates(SharedSource request) {
        long j = this.pendingPosition;
        // Setting the position to -1 marks the slot free for a later matches call.
        this.pendingPosition = -1;
        this.pendingSegment = null;
        return ((SharedSourceImpl) request).updateCollectorIndex(j);
    }
}
