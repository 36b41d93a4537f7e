// kotlin.ranges.RangesKt.until under the name the shrunk code uses (see rangeutil.RangeUtils).
package math;

public final class MathUtils extends rangeutil.RangeUtils {
}
