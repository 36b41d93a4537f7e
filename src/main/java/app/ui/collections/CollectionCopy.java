// kotlin.collections.CollectionsKt.collectionSizeOrDefault under the name the shrunk code uses
// (see collections.ListUtils); collectionSize is it under another name.
package app.ui.collections;

public final class CollectionCopy extends collections.ListUtils {
    public static int collectionSize(Iterable items) {
        return collectionSizeOrDefault(items);
    }
}
