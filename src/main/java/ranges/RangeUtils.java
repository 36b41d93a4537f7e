// kotlin.ranges.RangesKt.coerceIn under the name the shrunk code uses.
package ranges;

import kotlin.ranges.RangesKt;

public final class RangeUtils {
    public static int clamp(int value, int min, int max) {
        return RangesKt.coerceIn(value, min, max);
    }

    public static float clamp(float value, float min, float max) {
        return RangesKt.coerceIn(value, min, max);
    }
}
