// kotlin.collections.CollectionsKt under the name the shrunk code uses (see
// collections.ListFactory).
package lists;

public final class ListFactory extends collections.ListFactory {
}
