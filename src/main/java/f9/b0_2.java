// kotlin.collections.SetsKt under the name the shrunk code uses.
package f9;

import java.util.Set;

import kotlin.collections.SetsKt;

public final class b0_2 {
    public static Set m(Object[] elements) {
        return SetsKt.setOf(elements);
    }

    /** plus: the set with every element of more added (a new LinkedHashSet). */
    public static Set l(Set set, Iterable more) {
        return SetsKt.plus(set, more);
    }
}
