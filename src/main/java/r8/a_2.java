// kotlin.collections.CollectionsKt under the name the shrunk code uses.
package r8;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class a_2 {
    public static List m(Object element) {
        return CollectionsKt.listOf(element);
    }
}
