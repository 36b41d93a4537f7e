// kotlin.ranges.IntRange under the name the shrunk code uses; its iterator is a IntIterator.
package app.ui.ranges;

public final class IntRange implements Iterable<Integer> {
    private final kotlin.ranges.IntRange range;

    public IntRange(kotlin.ranges.IntRange range) {
        this.range = range;
    }

    @Override
    public IntIterator iterator() {
        return new IntIterator(range.iterator());
    }
}
