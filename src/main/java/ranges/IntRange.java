// kotlin.ranges.IntRange under the name the shrunk code uses; its iterator is a IntRangeIterator.
package ranges;

public final class IntRange implements Iterable<Integer> {
    private final kotlin.ranges.IntRange range;

    public IntRange(kotlin.ranges.IntRange range) {
        this.range = range;
    }

    @Override
    public IntRangeIterator iterator() {
        return new IntRangeIterator(range.iterator());
    }
}
