// kotlin.sequences.TransformingSequence (what lineSequence gives) under the name the shrunk code
// uses: b is the underlying z9.f sequence, c the Function1 applied to each element.
package aa;

import kotlin.jvm.functions.Function1;

public final class c_2 {
    public final Object b;
    public final Object c;

    public c_2(z9.f sequence, Function1 transformer) {
        this.b = sequence;
        this.c = transformer;
    }
}
