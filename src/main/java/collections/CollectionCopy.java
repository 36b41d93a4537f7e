// kotlin.collections.CollectionsKt under the name the shrunk code uses.
package collections;

import kotlin.collections.CollectionsKt;

public final class CollectionCopy {
    public static int sizeOf(Iterable items) {
        return CollectionsKt.collectionSizeOrDefault(items, 10);
    }
}
