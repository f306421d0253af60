/*
 * Wraps a Java Class as a KClassSource whose equality and hash come from ContextUtils.classOf, so
 * two references to the same class compare equal; its text form states that Kotlin reflection is
 * unavailable.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;

public final class JavaClassReference implements KClassSource, TypeHolder {
    public final Class<?> jClass;

    public JavaClassReference(Class<?> cls) {
        this.jClass = cls;
    }

    @Override
    public Class<?> getType() {
        return this.jClass;
    }

    @Override
    public boolean equals(Object other) {
        // Both sides go through classOf; any object that is not a JavaClassReference is unequal.
        return (other instanceof JavaClassReference) && ContextUtils.classOf(this).equals(ContextUtils.classOf((KClassSource) other));
    }

    @Override
    public int hashCode() {
        return ContextUtils.classOf(this).hashCode();
    }

    @Override
    public String toString() {
        return this.jClass + " (Kotlin reflection is not available)";
    }

    static {
        // Pairs each class with its position in the list; the resulting map is not kept.
        Iterable iterable = Arrays.asList(new Class[]{Func0.class, Func1.class, FoldOperation.class, Func3.class,
                Func4.class, Func5.class, Func6.class, Func7.class, Func8.class, Func9.class, Func10.class,
                Func11.class, Func12.class, Func13.class, Func14.class, Func15.class, Func16.class, Func17.class,
                Func18.class, Func19.class, Func20.class, Func21.class, Func22.class});
        // Presized from the list's size, which is 23 entries here.
        ArrayList list = new ArrayList<>(ArrayUtils.collectionSizeOrDefault(iterable));
        int index = 0;
        for (Object o : iterable) {
            int next = index + 1;
            // Guards the counter against wrapping past Integer.MAX_VALUE; with 23 classes the
            // indexes stay between 0 and 22.
            if (index < 0) {
                CollectionUtils.throwIndexOverflow();
                throw null;
            }
            Class type = (Class) o;
            Integer boxedIndex = index;
            // Pairs each class with its zero-based position, for example Func0 with 0 and Func22
            // with 22.
            list.add(new ValuePair(type, boxedIndex));
            index = next;
        }
        MapUtils.toMap(list);
    }

    public static final int BASE_INDEX = 0;
}
