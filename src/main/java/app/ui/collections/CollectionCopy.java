// kotlin.collections.CollectionsKt under the name the shrunk code uses.
package app.ui.collections;

import kotlin.collections.CollectionsKt;

public final class CollectionCopy {
    public static int collectionSize(Iterable items) {
        return CollectionsKt.collectionSizeOrDefault(items, 10);
    }
}
