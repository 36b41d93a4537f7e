// kotlin.collections.CollectionsKt under the name the shrunk code uses.
package f9;

import kotlin.collections.CollectionsKt;

public final class m_2 {
    public static int A(Iterable items) {
        return CollectionsKt.collectionSizeOrDefault(items, 10);
    }
}
