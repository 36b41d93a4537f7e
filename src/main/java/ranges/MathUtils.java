// kotlin.ranges.RangesKt.until under the name the shrunk code uses.
package ranges;

import kotlin.ranges.RangesKt;

public final class MathUtils {
    public static IntRange rangeOf(int from, int to) {
        return new IntRange(RangesKt.until(from, to));
    }
}
