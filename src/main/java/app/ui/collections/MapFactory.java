// kotlin.collections.MapsKt.mapOf under the name the shrunk code uses. The pairs may be e9.e_2
// (or any pair name extending it) or kotlin.Pair.
package app.ui.collections;

import java.util.Map;

import kotlin.collections.MapsKt;

public final class MapFactory {
    public static Map mapOf(Object[] pairs) {
        kotlin.Pair[] real = new kotlin.Pair[pairs.length];
        for (int i = 0; i < pairs.length; i++) real[i] = pair(pairs[i]);
        return MapsKt.mapOf(real);
    }

    private static kotlin.Pair pair(Object p) {
        return p instanceof kotlin.Pair ? (kotlin.Pair) p : new kotlin.Pair(((e9.e_2) p).a, ((e9.e_2) p).b);
    }
}
