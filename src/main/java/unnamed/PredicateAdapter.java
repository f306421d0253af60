/*
 * Exposes one Predicate whose test follows one of three strategies chosen by kind. Kinds 0 and 1
 * combine the stored predicate with a second predicate through static helpers on Predicate. Kind 2
 * passes a class and the predicate to the IntentSanitizer builder helper.
 */
package unnamed;

import androidx.core.content.IntentSanitizer;
import androidx.core.util.Predicate;

public final class PredicateAdapter implements Predicate {
    /**
     * The class constructor always sets 2. The other constructor takes the kind from the caller,
     * and any value other than 0 or 1 goes to the default branch, which treats argument as a
     * Class.
     */
    public final int kind;
    public final Predicate predicate;
    public final Object argument;

    @Override
    public final boolean test(Object obj) {
        int i = this.kind;
        Predicate predicate = this.predicate;
        Object obj2 = this.argument;
        switch (i) {
            case 0:
                return Predicate.a(predicate, (Predicate) obj2, obj);
            case 1:
                return Predicate.d(predicate, (Predicate) obj2, obj);
            default:
                return IntentSanitizer.Builder.e((Class) obj2, predicate, obj);
        }
    }

    public PredicateAdapter(Class cls, Predicate predicate) {
        this.kind = 2;
        this.argument = cls;
        this.predicate = predicate;
    }

    public PredicateAdapter(Predicate predicate, Predicate other, int i) {
        this.kind = i;
        this.predicate = predicate;
        this.argument = other;
    }
}
