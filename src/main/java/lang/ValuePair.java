// kotlin.Pair under another name the shrunk code uses; the pair class is e9.e_2.
package lang;

public final class ValuePair extends e9.e_2 {
    public ValuePair(Object first, Object second) {
        super(first, second);
    }
}
