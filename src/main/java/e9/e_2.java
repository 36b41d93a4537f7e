// kotlin.Pair under the name the shrunk code uses: the one pair class, every other pair name extends it.
// a/b and first/second hold the same values; Kotlin code that wants a kotlin.Pair gets new kotlin.Pair(p.a, p.b).
package e9;

import java.io.Serializable;
import java.util.Objects;

public class e_2 implements Serializable {
    public final Object a;
    public final Object b;
    public final Object first;
    public final Object second;

    public e_2(Object first, Object second) {
        this.a = first;
        this.b = second;
        this.first = first;
        this.second = second;
    }

    public final Object getFirst() {
        return a;
    }

    public final Object getSecond() {
        return b;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof e_2)) return false;
        e_2 pair = (e_2) other;
        return Objects.equals(a, pair.a) && Objects.equals(b, pair.b);
    }

    @Override
    public int hashCode() {
        return (a == null ? 0 : a.hashCode()) * 31 + (b == null ? 0 : b.hashCode());
    }

    @Override
    public String toString() {
        return "(" + a + ", " + b + ")";
    }
}
