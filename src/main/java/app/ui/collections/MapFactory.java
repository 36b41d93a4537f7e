// kotlin.collections.MapsKt.mapOf under the name the shrunk code uses (see f9.y_2).
package app.ui.collections;

import java.util.Map;

public final class MapFactory extends f9.y_2 {
    public static Map mapOf(Object[] pairs) {
        return x(pairs);
    }
}
