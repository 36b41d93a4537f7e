// kotlin.collections.CollectionsKt under the name the shrunk code uses (R8 put int arguments first).
package app.collections;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class CollectionOps {
    public static Object getOrNull(int index, List list) {
        return CollectionsKt.getOrNull(list, index);
    }
}
