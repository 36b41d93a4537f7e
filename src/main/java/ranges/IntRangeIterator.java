// kotlin.ranges.IntProgressionIterator under another name the shrunk code uses; it extends
// ranges.IntIterator, so both casts hold.
package ranges;

public final class IntRangeIterator extends IntIterator {
    public IntRangeIterator(kotlin.collections.IntIterator iterator) {
        super(iterator);
    }
}
