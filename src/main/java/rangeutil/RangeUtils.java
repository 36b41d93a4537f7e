// kotlin.ranges.RangesKt.until under the name the shrunk code uses; the other names of it that
// give a ranges.IntRange extend this class.
package rangeutil;

import kotlin.ranges.RangesKt;

public class RangeUtils {
    public static ranges.IntRange until(int from, int to) {
        return new ranges.IntRange(RangesKt.until(from, to));
    }
}
