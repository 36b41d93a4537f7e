// kotlin.Pair under another name the shrunk code uses; the pair class is e9.e_2.
package tuples;

public final class Pair2 extends e9.e_2 {
    public Pair2(Object first, Object second) {
        super(first, second);
    }
}
