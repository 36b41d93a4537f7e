// kotlin.collections.EmptyList under the name the shrunk code uses (see collections.EmptyList).
package app.ui.collections;

public final class EmptyList extends collections.EmptyList {
}
