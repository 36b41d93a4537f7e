// kotlin.collections.CollectionsKt.collectionSizeOrDefault under the name the shrunk code uses
// (see collections.ListUtils).
package collections;

public final class CollectionCopy extends ListUtils {
}
