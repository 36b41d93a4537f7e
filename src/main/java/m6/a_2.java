// kotlin.ranges.RangesKt and kotlin.text.CharsKt.checkRadix, merged by R8, under the name the
// shrunk code uses.
package m6;

import kotlin.ranges.RangesKt;
import kotlin.text.CharsKt;

public final class a_2 {
    public static x9.a_2 y(int from, int to) {
        return new x9.a_2(RangesKt.until(from, to));
    }

    public static int f(int value, int min, int max) {
        return RangesKt.coerceIn(value, min, max);
    }

    public static float e(float value, float min, float max) {
        return RangesKt.coerceIn(value, min, max);
    }

    public static int c(int radix) {
        return CharsKt.checkRadix(radix);
    }
}
