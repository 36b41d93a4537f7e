// kotlin.ranges.IntRange under the name the shrunk code uses; its iterator is a b_2.
package x9;

public final class a_2 implements Iterable<Integer> {
    private final kotlin.ranges.IntRange range;

    public a_2(kotlin.ranges.IntRange range) {
        this.range = range;
    }

    @Override
    public b_2 iterator() {
        return new b_2(range.iterator());
    }
}
