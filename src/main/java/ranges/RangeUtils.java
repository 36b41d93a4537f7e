// kotlin.ranges.RangesKt.coerceIn under the name the shrunk code uses; app.math.Ranges extends it.
package ranges;

import kotlin.ranges.RangesKt;

public class RangeUtils {
    public static int clamp(int value, int min, int max) {
        return RangesKt.coerceIn(value, min, max);
    }

    public static float clamp(float value, float min, float max) {
        return RangesKt.coerceIn(value, min, max);
    }
}
