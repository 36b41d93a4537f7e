// kotlin.collections.CollectionsKt under the name the shrunk code uses (R8 put int arguments first;
// see collections.CollectionUtils), with the other members its callers use.
package app.ui.collections;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import kotlin.collections.CollectionsKt;

public final class CollectionOps extends collections.CollectionUtils {
    public static List take(int n, Iterable items) {
        return CollectionsKt.take(items, n);
    }

    public static List sortedWith(Iterable items, Comparator comparator) {
        return CollectionsKt.sortedWith(items, comparator);
    }

    /** items with element added at the end (an Iterable argument picks the inherited plus). */
    public static List plus(Collection items, Object element) {
        return CollectionsKt.plus(items, element);
    }
}
