// kotlin.collections.MapsKt under the name the shrunk code uses (see f9.y_2).
package collections;

import java.util.Map;

import kotlin.collections.MapsKt;

public final class MapUtils extends f9.y_2 {
    public static void putAll(Map map, Object[] pairs) {
        MapsKt.putAll(map, kotlinPairs(pairs));
    }
}
