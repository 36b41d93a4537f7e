// kotlin.ranges.RangesKt.until under the name the shrunk code uses.
package app.ui.rangeutils;

import kotlin.ranges.RangesKt;

public final class RangeUtils {
    public static app.ui.ranges.IntRange until(int from, int to) {
        return new app.ui.ranges.IntRange(RangesKt.until(from, to));
    }
}
