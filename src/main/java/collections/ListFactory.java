// kotlin.collections.CollectionsKt under the name the shrunk code uses; the other ListFactory
// names and collections.CountChecks extend it.
package collections;

import java.util.List;

import kotlin.collections.CollectionsKt;

public class ListFactory {
    public static List listOf(Object... elements) {
        return CollectionsKt.listOf(elements);
    }

    public static void throwCountOverflow() {
        CollectionsKt.throwCountOverflow();
    }
}
