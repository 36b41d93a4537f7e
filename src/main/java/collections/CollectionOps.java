// kotlin.collections.CollectionsKt under the name the shrunk code uses (see
// collections.CollectionUtils).
package collections;

public final class CollectionOps extends CollectionUtils {
}
