// kotlin.ranges.RangesKt.coerceIn under the name the shrunk code uses.
package app.ui.ranges;

import kotlin.ranges.RangesKt;

public final class RangeUtils {
    public static int clampInt(int value, int min, int max) {
        return RangesKt.coerceIn(value, min, max);
    }

    public static long clampLong(long value, long min, long max) {
        return RangesKt.coerceIn(value, min, max);
    }

    public static float clampFloat(float value, float min, float max) {
        return RangesKt.coerceIn(value, min, max);
    }
}
