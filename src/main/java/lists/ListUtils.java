// kotlin.collections.CollectionsKt.collectionSizeOrDefault under the name the shrunk code uses
// (see collections.ListUtils); capacityFor is it under another name.
package lists;

public final class ListUtils extends collections.ListUtils {
    public static int capacityFor(Iterable items) {
        return collectionSizeOrDefault(items);
    }
}
