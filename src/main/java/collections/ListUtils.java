// kotlin.collections.CollectionsKt.collectionSizeOrDefault under the name the shrunk code uses;
// the other names of it extend this class.
package collections;

import kotlin.collections.CollectionsKt;

public class ListUtils {
    public static int collectionSizeOrDefault(Iterable items) {
        return CollectionsKt.collectionSizeOrDefault(items, 10);
    }

    public static int sizeOrDefault(Iterable items) {
        return collectionSizeOrDefault(items);
    }

    public static int sizeOf(Iterable items) {
        return collectionSizeOrDefault(items);
    }
}
