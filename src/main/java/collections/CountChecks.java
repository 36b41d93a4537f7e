// kotlin.collections.CollectionsKt under the name the shrunk code uses.
package collections;

import kotlin.collections.CollectionsKt;

public final class CountChecks {
    public static void throwCountOverflow() {
        CollectionsKt.throwCountOverflow();
    }
}
