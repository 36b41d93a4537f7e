// kotlin.ranges.IntProgressionIterator under the name the shrunk code uses; the code reads its
// hasNext flag as the field hasMore.
package app.ui.ranges;

public final class IntIterator extends kotlin.collections.IntIterator {
    private final kotlin.collections.IntIterator iterator;
    public boolean hasMore;

    public IntIterator(kotlin.collections.IntIterator iterator) {
        this.iterator = iterator;
        this.hasMore = iterator.hasNext();
    }

    @Override
    public boolean hasNext() {
        return hasMore;
    }

    @Override
    public int nextInt() {
        int value = iterator.nextInt();
        hasMore = iterator.hasNext();
        return value;
    }
}
