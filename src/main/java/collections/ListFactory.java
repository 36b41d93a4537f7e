// kotlin.collections.CollectionsKt under the name the shrunk code uses.
package collections;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class ListFactory {
    public static List listOf(Object... elements) {
        return CollectionsKt.listOf(elements);
    }

    public static void throwCountOverflow() {
        CollectionsKt.throwCountOverflow();
    }
}
