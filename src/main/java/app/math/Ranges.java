// kotlin.ranges.RangesKt.coerceIn under the name the shrunk code uses (see ranges.RangeUtils).
package app.math;

public final class Ranges extends ranges.RangeUtils {
}
