// kotlin.collections.CollectionsKt under the name the shrunk code uses (R8 put int arguments first).
package f9;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import collections.CollectionUtils;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

public final class k_2 {
    public static List H(int n, Iterable items) {
        return CollectionsKt.drop(items, n);
    }

    public static Object K(List list) {
        return CollectionsKt.last(list);
    }

    public static Object L(List list) {
        return CollectionsKt.firstOrNull(list);
    }

    public static Object M(int index, List list) {
        return CollectionsKt.getOrNull(list, index);
    }

    public static String P(Iterable items, CharSequence separator, CharSequence prefix, CharSequence postfix, Function1 transform, int defaults) {
        return CollectionUtils.joinToString(items, separator, prefix, postfix, transform, defaults);
    }

    public static ArrayList S(Collection items, Iterable more) {
        return (ArrayList) CollectionsKt.plus(items, more);
    }

    public static List V(Iterable items, Comparator comparator) {
        return CollectionsKt.sortedWith(items, comparator);
    }

    public static List W(int n, Iterable items) {
        return CollectionsKt.take(items, n);
    }

    public static List Z(Iterable items) {
        return CollectionsKt.toList(items);
    }

    public static Set b0(Iterable items) {
        return CollectionsKt.toSet(items);
    }
}
