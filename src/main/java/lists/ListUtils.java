// kotlin.collections.CollectionsKt under the name the shrunk code uses.
package lists;

import kotlin.collections.CollectionsKt;

public final class ListUtils {
    public static int capacityFor(Iterable items) {
        return CollectionsKt.collectionSizeOrDefault(items, 10);
    }
}
