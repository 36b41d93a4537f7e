// kotlin.collections.CollectionsKt under the name the shrunk code uses.
package singleton;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class SingletonList {
    public static List of(Object element) {
        return CollectionsKt.listOf(element);
    }
}
