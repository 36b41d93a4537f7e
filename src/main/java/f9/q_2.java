// kotlin.collections.CollectionsKt under the name the shrunk code uses.
package f9;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

public final class q_2 {
    public static boolean D(List list, Function1 predicate) {
        return CollectionsKt.removeAll(list, predicate);
    }
}
