// kotlin.collections.CollectionsKt under the name the shrunk code uses.
package f9;

import java.util.Comparator;
import java.util.List;

import kotlin.collections.CollectionsKt;

public final class p_2 {
    public static void B(List list, Comparator comparator) {
        CollectionsKt.sortWith(list, comparator);
    }
}
