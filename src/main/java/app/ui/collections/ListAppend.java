// kotlin.collections.CollectionsKt under the name the shrunk code uses.
package app.ui.collections;

import java.util.Collection;

import kotlin.collections.CollectionsKt;

public final class ListAppend {
    public static boolean addAll(Collection target, Iterable items) {
        return CollectionsKt.addAll(target, items);
    }
}
