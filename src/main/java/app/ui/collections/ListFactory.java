// kotlin.collections.CollectionsKt under the name the shrunk code uses (see
// collections.ListFactory).
package app.ui.collections;

public final class ListFactory extends collections.ListFactory {
}
