// kotlin.collections.CollectionsKt under the name the shrunk code uses (see
// collections.CollectionUtils).
package collections;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class CollectionOps extends CollectionUtils {
    public static List sorted(Iterable items) {
        return CollectionsKt.sorted(items);
    }
}
