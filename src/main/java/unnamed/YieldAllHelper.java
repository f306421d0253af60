/*
 * Base for SequenceYieldIterator's yieldAll. collectAll returns at once when the source iterator
 * is empty. Otherwise it stores the iterator and continuation on the subclass, sets state 2 and
 * suspends.
 */
package unnamed;

import java.util.Iterator;

public abstract class YieldAllHelper {
    public final Object collectAll(SequenceSource iter, ContinuationCallback cont) {
        Iterator it = iter.iterator();
        // The receiver must be a SequenceYieldIterator, or this cast throws.
        SequenceYieldIterator yieldIterator = (SequenceYieldIterator) this;
        Object suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        CoroutineSupport coroutineSupport = CoroutineSupport.INSTANCE;
        if (!it.hasNext()) {
            return coroutineSupport;
        }
        // Hand the iterator over and suspend until it has been drained
        yieldIterator.pendingIterator = it;
        yieldIterator.state = 2;
        yieldIterator.continuation = cont;
        return suspended;
    }
}
