// kotlin.collections.EmptyList under the name the shrunk code uses.
package collections;

import java.util.List;

public final class EmptyLists {
    public static final List EMPTY = kotlin.collections.CollectionsKt.emptyList();
}
