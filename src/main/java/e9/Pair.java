// kotlin.Pair under another name the shrunk code uses; the pair class is e9.e_2.
package e9;

public final class Pair extends e9.e_2 {
    public Pair(Object first, Object second) {
        super(first, second);
    }
}
