/*
 * Static helpers and shared marker objects for a coroutine-style runtime. It holds sentinel
 * symbols that are compared by identity, argument checks that throw on bad input, result wrapping
 * in which FailureHolder carries a failure's cause, context merging, and continuation lookup. No
 * mutable state is shared except the public defaultNode field, and each method works only on its
 * arguments and the constants declared here. Failures go back out through sneakyThrow, so callers
 * need no checked-exception declarations.
 */
package unnamed;

import java.lang.reflect.Method;

public abstract class CoroutineSupport2 {
    /**
     * The mask maps index onto the array only when its length is a power of two. With length 8,
     * index 10 gives 10 & 7 = 2, so indices wrap around instead of running past the end.
     */
    public static final void storeElement(Object[] receiver, long index, Object element) {
        receiver[(int)index & (receiver.length - 1)] = element;
    }

    /**
     * These markers are compared by reference, so each must stay the single shared instance for
     * its state.
     */
    public static final MarkerSymbol emptyMarker = new MarkerSymbol(2, "EMPTY");
    public static final MarkerSymbol offerSuccess   = new MarkerSymbol(2, "OFFER_SUCCESS");
    public static final MarkerSymbol offerFailed    = new MarkerSymbol(2, "OFFER_FAILED");
    public static final MarkerSymbol pollFailed     = new MarkerSymbol(2, "POLL_FAILED");
    public static final MarkerSymbol enqueueFailed  = new MarkerSymbol(2, "ENQUEUE_FAILED");
    public static final MarkerSymbol onCloseHandlerInvoked = new MarkerSymbol(2, "ON_CLOSE_HANDLER_INVOKED");
    public static final MarkerSymbol resumeToken = new MarkerSymbol(2, "RESUME_TOKEN");
    public static final MarkerSymbol closedEmpty = new MarkerSymbol(2, "CLOSED_EMPTY");

    /**
     * Does nothing when both throwables are the same object. With a known major version below 19
     * it calls the cached Method reflectively and rethrows whatever invoke throws. If that Method
     * is null, nothing happens. For any other version, including a null one, it calls
     * addSuppressed directly.
     */
    public static void addSuppressed(Throwable first, Throwable second) {
        if (first != second) {
            Integer majorVersion = JavaVersion.majorVersion;
            if (majorVersion != null && majorVersion.intValue() < 19) {
                Method suppressMethod = SuppressedHolder.suppressMethod;
                if (suppressMethod != null) {
                    try {
                        suppressMethod.invoke(first, second);
                    } catch (Throwable throwable) {
                        throw sneakyThrow(throwable);
                    }
                }
            } else {
                first.addSuppressed(second);
            }
        }
    }

    /**
     * Any value of 1 or more passes; 0 or a negative value throws, with the bad value in the
     * message.
     */
    public static final void checkParallelism(int receiver) {
        if (receiver < 1) {
            throw new IllegalArgumentException(Utils.appendInt(receiver, "Expected positive parallelism level, but got ").toString());
        }
    }

    public static final Node sentinelNode = new Node(null, null, null);

    public static Node defaultNode;

    /**
     * Valid radixes run from 2 to 36 inclusive, so 1 or 37 throws, and the message shows the
     * allowed range.
     */
    public static void checkRadix(int radix) {
        if (2 > radix || radix >= 37) {
            throw new IllegalArgumentException(Utils.startBuilder("radix ", radix, " was not in valid range ")
                    .append(new IntProgressionRange(2, 36, 1)).toString());
        }
    }

    /**
     * Bounds are checked before order. fromIndex -1 with toIndex 0 reports IndexOutOfBounds, while
     * 5 to 3 within size 10 reports IllegalArgument. Equal indices pass as an empty range.
     */
    public static void checkRangeBounds(int fromIndex, int toIndex, int size) {
        if (fromIndex < 0 || toIndex > size) {
            throw new java.lang.IndexOutOfBoundsException("fromIndex: " + fromIndex + ", toIndex: " + toIndex + ", size: " + size);
        }
        if (fromIndex > toIndex) {
            throw new java.lang.IllegalArgumentException("fromIndex: " + fromIndex + " > toIndex: " + toIndex);
        }
    }

    public static final MarkerSymbol noValue = new MarkerSymbol(2, "NO_VALUE");

    /**
     * When the booleanFilter fold gives false for both contexts, they are joined by a plain plus.
     * Otherwise the receiver is refolded from EmptyContext through a new ContextFilter(2, 6). The
     * right side is refolded through keyFilter only when its own check was true, and then the two
     * results are joined.
     */
    public static final ContextBase foldContexts(ContextBase receiver, ContextBase context, boolean eliminateContextElements) {
        boolean hasLeft = (Boolean) receiver.fold(Boolean.FALSE, ContextFilter.booleanFilter);
        boolean hasRight = (Boolean) context.fold(Boolean.FALSE, ContextFilter.booleanFilter);
        if (!hasLeft && !hasRight) {
            return receiver.plus(context);
        }
        ContextFilter foldKey = new ContextFilter(2, 6);
        ContextBase folded = (ContextBase) receiver.fold(EmptyContext.INSTANCE, foldKey);
        ContextBase contextBase = context;
        if (hasRight) {
            contextBase = (ContextBase) context.fold(EmptyContext.INSTANCE, ContextFilter.keyFilter);
        }
        return folded.plus(contextBase);
    }

    /**
     * Turns an ActiveCompletion into a FailureHolder with the same cause. Any other value passes
     * through unchanged, so the result can be handed to throwIfFailed.
     */
    public static final Object recoverResult(Object receiver) {
        if (receiver instanceof ActiveCompletion) {
            return new FailureHolder(((ActiveCompletion)receiver).cause);
        }
        return receiver;
    }

    /**
     * Rethrows the stored cause of a FailureHolder; for any other value, including null, it does
     * nothing.
     */
    public static final void throwIfFailed(Object receiver) {
        if (receiver instanceof FailureHolder) {
            throw sneakyThrow(((FailureHolder) receiver).cause);
        }
    }

    /**
     * Only a DispatchedWrapper can supply a holder to reuse, and only when it has one that reports
     * itself reusable. Every other path builds a new holder, with 1 for plain continuations and 2
     * for wrappers.
     */
    public static final ContinuationHolder getOrCreateFastContinuation(SuspendContinuation receiver) {
        if (!(receiver instanceof DispatchedWrapper)) {
            return new ContinuationHolder(receiver, 1);
        }
        ContinuationHolder holder = ((DispatchedWrapper)receiver).getFastContinuation();
        if (holder != null) {
            if (!holder.isReusable()) {
                holder = null;
            }
            if (holder != null) {
                return holder;
            }
        }
        return new ContinuationHolder(receiver, 2);
    }

    public static final String hexIdentityHash(Object receiver) {
        return Integer.toHexString(System.identityHashCode(receiver));
    }

    /**
     * A DispatchedWrapper uses its own toString. For other receivers the text is their toString
     * plus @ and the identity hash. If building that text throws, the failure is caught into a
     * FailureHolder and the class name replaces the toString part.
     */
    public static final String safeToString(SuspendContinuation receiver) {
        if (receiver instanceof DispatchedWrapper) {
            return receiver.toString();
        }
        Object obj;
        try {
            obj = receiver + "@" + hexIdentityHash(receiver);
        } catch (Throwable throwable) {
            obj = new FailureHolder(throwable);
        }
        return (String) (ResultUtils.exceptionOrNull(obj) != null
                ? receiver.getClass().getName() + "@" + hexIdentityHash(receiver) : obj);
    }

    /**
     * Acts only when the receiver is a StackFrame and the context carries UndispatchedMarker.KEY.
     * Starting from the receiver's caller, it walks outward and stops at a RootFrame, a null
     * caller, or the first UndispatchedContinuation. It stores the context with updatedCount in
     * that continuation's threadState and returns it; in every other case it returns null.
     */
    public static final UndispatchedContinuation updateUndispatchedCompletion(SuspendContinuation receiver, ContextBase context, Object updatedCount) {
        UndispatchedContinuation result = null;
        if (receiver instanceof StackFrame && context.get(UndispatchedMarker.KEY) != null) {
            StackFrame callerFrame = (StackFrame)receiver;
            while (!(callerFrame instanceof RootFrame)) {
                callerFrame = callerFrame.getCallerFrame();
                if (callerFrame == null) break;
                if (callerFrame instanceof UndispatchedContinuation) {
                    result = (UndispatchedContinuation)callerFrame;
                    break;
                }
            }
            if (result != null) {
                result.threadState.set(new IndexedClassEntry(context, updatedCount));
            }
            return result;
        }
        return result;
    }

    /**
     * Bit 0 clear means invoke immediately, and bit 1 set means on cancelling. So flag 0 gives
     * true/false, and flag 3 gives false/true. The receiver must be a ScopeNode, or the cast
     * throws ClassCastException.
     */
    public static NodeHandle subscribeWithDefaults(CancellableJob receiver, CancelHandlerBase handler, int handlerFlag) {
        boolean invokeImmediately = (handlerFlag & 1) == 0;
        boolean onCancelling = (handlerFlag & 2) != 0;
        return ((ScopeNode)receiver).subscribe(invokeImmediately, onCancelling, handler);
    }

    // Rethrows any throwable without declaring it as checked.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Never returns. The RuntimeException return type only lets callers write throw
        // sneakyThrow(t), so the compiler treats that branch as ending.
        throw (T) thrown;
    }
}
