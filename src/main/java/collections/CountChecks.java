// kotlin.collections.CollectionsKt under the name the shrunk code uses (see
// collections.ListFactory).
package collections;

public final class CountChecks extends ListFactory {
}
