// kotlin.ranges.RangesKt.until under the name the shrunk code uses.
package rangeutil;

import kotlin.ranges.RangesKt;

public final class RangeUtils {
    public static ranges.IntRange until(int from, int to) {
        return new ranges.IntRange(RangesKt.until(from, to));
    }
}
