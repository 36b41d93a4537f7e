// kotlin.ranges.RangesKt.until under the name the shrunk code uses (see rangeutil.RangeUtils);
// rangeOf is it under another name.
package ranges;

public final class MathUtils extends rangeutil.RangeUtils {
    public static IntRange rangeOf(int from, int to) {
        return until(from, to);
    }
}
