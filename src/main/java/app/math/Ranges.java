// kotlin.ranges.RangesKt.coerceIn under the name the shrunk code uses.
package app.math;

import kotlin.ranges.RangesKt;

public final class Ranges {
    public static int clamp(int value, int min, int max) {
        return RangesKt.coerceIn(value, min, max);
    }
}
