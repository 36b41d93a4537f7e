// kotlin.collections.CollectionsKt under the name the shrunk code uses; app.ui.lists.SingletonList
// extends it.
package singleton;

import java.util.List;

import kotlin.collections.CollectionsKt;

public class SingletonList {
    public static List of(Object element) {
        return CollectionsKt.listOf(element);
    }
}
