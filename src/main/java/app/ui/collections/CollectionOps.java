// kotlin.collections.CollectionsKt under the name the shrunk code uses (see
// collections.CollectionUtils).
package app.ui.collections;

public final class CollectionOps extends collections.CollectionUtils {
}
