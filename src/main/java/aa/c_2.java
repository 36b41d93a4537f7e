// kotlin.sequences.TransformingSequence (what lineSequence gives) under the name the shrunk code
// uses: b is the underlying z9.f sequence, c the s9.l_2 applied to each element.
package aa;

public final class c_2 {
    public final Object b;
    public final Object c;

    public c_2(z9.f sequence, s9.l_2 transformer) {
        this.b = sequence;
        this.c = transformer;
    }
}
