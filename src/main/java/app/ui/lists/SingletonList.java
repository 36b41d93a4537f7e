// kotlin.collections.CollectionsKt under the name the shrunk code uses (see
// singleton.SingletonList).
package app.ui.lists;

public final class SingletonList extends singleton.SingletonList {
}
