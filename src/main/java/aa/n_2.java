// kotlin.text.StringsKt.lineSequence under the name the shrunk code uses.
package aa;

import kotlin.text.StringsKt;
import kotlin.jvm.functions.Function1;

public final class n_2 {
    /** lineSequence: the lines, as the TransformingSequence the shrunk code reads (see aa.c_2). */
    public static c_2 O(CharSequence text) {
        z9.f lines = () -> StringsKt.lineSequence(text).iterator();
        Function1 same = line -> line;
        return new c_2(lines, same);
    }
}
