// kotlin.collections.MapsKt under the name the shrunk code uses. The pairs may be e9.e_2 (or any
// pair name extending it) or kotlin.Pair.
package collections;

import java.util.Map;

import kotlin.collections.MapsKt;

public final class MapUtils {
    public static int mapCapacity(int expectedSize) {
        return MapsKt.mapCapacity(expectedSize);
    }

    public static void putAll(Map map, Object[] pairs) {
        kotlin.Pair[] real = new kotlin.Pair[pairs.length];
        for (int i = 0; i < pairs.length; i++) real[i] = pair(pairs[i]);
        MapsKt.putAll(map, real);
    }

    private static kotlin.Pair pair(Object p) {
        return p instanceof kotlin.Pair ? (kotlin.Pair) p : new kotlin.Pair(((e9.e_2) p).a, ((e9.e_2) p).b);
    }
}
