/*
 * Adapts five different tests to the androidx Predicate. N picks which test runs on the object
 * given to test, and obj holds the matching second operand.
 */
package unnamed;

import android.content.ClipData;
import android.content.ComponentName;
import android.content.UriMatcher;
import android.net.Uri;

import androidx.core.content.UriMatcherCompat;
import androidx.core.util.Predicate;

public final class PredicateAdapter2 implements Predicate {
    public final int N;
    public final Object obj;

    public PredicateAdapter2(int n, Object operand) {
        N = n;
        obj = operand;
    }

    @Override
    public final boolean test(Object obj) {
        int i = N;
        Object obj2 = this.obj;
        // 0 tests a ClipData.Item with a java.util.function.Predicate, 1 compares ComponentNames
        // with equals, 2 and 3 go to Predicate.c and Predicate.e, and any other N matches a Uri
        // through UriMatcherCompat.a.
        switch (i) {
            case 0:
                return ((java.util.function.Predicate) obj2).test((ClipData.Item) obj);
            case 1:
                return ((ComponentName) obj2).equals((ComponentName) obj);
            case 2:
                return Predicate.c(obj2, obj);
            case 3:
                return Predicate.e((Predicate) obj2, obj);
            default:
                return UriMatcherCompat.a((UriMatcher) obj2, (Uri) obj);
        }
    }
}
