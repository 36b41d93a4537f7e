// kotlin.collections.CollectionsKt under the name the shrunk code uses.
package f9;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class l_2 {
    public static List w(Object[] elements) {
        return CollectionsKt.listOf(elements);
    }
}
