// kotlin.collections.EmptyList under the name the shrunk code uses; collections.Lists extends it.
package collections;

import java.util.List;

public class EmptyLists {
    public static final List EMPTY = kotlin.collections.CollectionsKt.emptyList();
}
