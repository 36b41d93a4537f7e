// kotlin.ranges.RangesKt.until under the name the shrunk code uses.
package math;

import kotlin.ranges.RangesKt;

public final class MathUtils {
    public static ranges.IntRange until(int from, int to) {
        return new ranges.IntRange(RangesKt.until(from, to));
    }
}
