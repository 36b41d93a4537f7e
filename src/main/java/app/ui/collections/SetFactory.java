// kotlin.collections.SetsKt.setOf under the name the shrunk code uses.
package app.ui.collections;

import java.util.Set;

import kotlin.collections.SetsKt;

public final class SetFactory {
    public static Set setOf(Object... elements) {
        return SetsKt.setOf(elements);
    }
}
