/*
 * Static helpers, mostly string building with StringBuilder, plus a linear rescale, a guarded
 * decrement and closeResource, which releases several kinds of resource. closeResource tests kinds
 * in a fixed order and throws IllegalArgumentException for an unknown kind. Anything it throws,
 * checked or not, escapes through rethrow without being declared.
 */
package unnamed;

import android.content.res.TypedArray;
import android.media.MediaDrm;
import android.media.MediaMetadataRetriever;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;

public abstract class Utils {
    /**
     * The generic cast lets a checked Throwable leave without a throws clause. The method never
     * returns normally; the return type only lets callers write throw in front of the call.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
        throw (T) th;
    }

    /**
     * Subtracts the offset, scales, then adds the new offset. For f=5, f2=2, f3=3, f4=1 the result
     * is (5-2)*3+1 = 10.
     */
    public static float scaleAndOffset(float f, float f2, float f3, float f4) {
        return ((f - f2) * f3) + f4;
    }

    /**
     * The integer follows the prefix, so appendInt(7, "n=") gives "n=7".
     */
    public static String appendInt(int i, String prefix) {
        return new StringBuilder(prefix).append(i).toString();
    }

    public static String getTrimmedText(EditText text) {
        return text.getText().toString().trim();
    }

    public static String concatFragment(String prefix, Fragment fragment, String suffix) {
        return new StringBuilder(prefix).append(fragment).append(suffix).toString();
    }

    public static String concat(String a, String b) {
        return a + b;
    }

    public static String concat3(String a, String b, String c) {
        return new StringBuilder(a).append(b).append(c).toString();
    }

    /**
     * Mutates the caller's builder and returns its full contents, not just the two appended
     * strings.
     */
    public static String appendBoth(StringBuilder sb, String a, String b) {
        sb.append(a);
        sb.append(b);
        return sb.toString();
    }

    public static StringBuilder newBuilder(String initial) {
        return new StringBuilder().append(initial);
    }

    public static StringBuilder newBuilderWithInt(String prefix, int value, String suffix) {
        return new StringBuilder(prefix).append(value).append(suffix);
    }

    public static StringBuilder newBuilderAppend(String a, String b) {
        return new StringBuilder().append(a).append(b);
    }

    public static StringBuilder newBuilderAppend3(String a, String b, String c) {
        return new StringBuilder(a).append(b).append(c);
    }

    public static void closeResource(AutoCloseable closeable) {
        try {
            if (closeable instanceof AutoCloseable) {
                closeable.close();
                return;
            }
            if (closeable instanceof ExecutorService) {
                ExecutorService service = (ExecutorService) closeable;
                // The shared common pool is never shut down; the method returns without acting on
                // it.
                if (service != ForkJoinPool.commonPool()) {
                    boolean terminated = service.isTerminated();
                    if (!terminated) {
                        service.shutdown();
                        boolean interrupted = false;
                        // Waits until the executor finishes; the first interrupt forces shutdownNow
                        while (!terminated) {
                            try {
                                // Each wait is capped at one day, and the loop repeats until the
                                // executor reports termination.
                                terminated = service.awaitTermination(1L, TimeUnit.DAYS);
                            } catch (InterruptedException e) {
                                if (!interrupted) {
                                    service.shutdownNow();
                                    interrupted = true;
                                }
                            }
                        }
                        // The interrupt is swallowed inside the loop, so the thread's interrupted
                        // status is set again here for callers to see.
                        if (interrupted) {
                            Thread.currentThread().interrupt();
                        }
                    }
                }
                return;
            }
            if (closeable instanceof TypedArray) {
                ((TypedArray) closeable).recycle();
                return;
            }
            if (closeable instanceof MediaMetadataRetriever) {
                ((MediaMetadataRetriever) closeable).release();
                return;
            }
            // Anything that matches none of the known kinds ends in IllegalArgumentException.
            if (!(closeable instanceof MediaDrm)) {
                throw new IllegalArgumentException();
            }
            ((MediaDrm) closeable).release();
        } catch (Throwable th) {
            // Exceptions from close or release propagate unchanged, including checked ones.
            throw rethrow(th);
        }
    }

    public static String concatNew(String prefix, String middle) {
        return new StringBuilder(prefix).append(middle).toString();
    }

    public static int decrementNonZero(int value) {
        if (value == 0) {
            // Throwing null raises NullPointerException, so zero never reaches the subtraction.
            // For example, 3 returns 2.
            throw null;
        }
        return value - 1;
    }
}
