// kotlin.ranges.IntProgressionIterator under the name the shrunk code uses; the code reads its
// hasNext flag as the field c.
package x9;

public final class b_2 extends kotlin.collections.IntIterator {
    private final kotlin.collections.IntIterator iterator;
    public boolean c;

    public b_2(kotlin.collections.IntIterator iterator) {
        this.iterator = iterator;
        this.c = iterator.hasNext();
    }

    @Override
    public boolean hasNext() {
        return c;
    }

    @Override
    public int nextInt() {
        int value = iterator.nextInt();
        c = iterator.hasNext();
        return value;
    }
}
