// kotlin.collections.CollectionsKt.joinToString under the name the shrunk code uses.
package f9;

import collections.CollectionUtils;
import kotlin.jvm.functions.Function1;

public final class k_2 {
    public static String P(Iterable items, CharSequence separator, CharSequence prefix, CharSequence postfix, Function1 transform, int defaults) {
        return CollectionUtils.joinToString(items, separator, prefix, postfix, transform, defaults);
    }
}
