// kotlin.collections.ArrayDeque (of float[] rows) under the name the shrunk code uses; the code
// reads its size field directly, so size follows every change.
package collections;

import java.util.Iterator;

import kotlin.collections.ArrayDeque;

public final class FloatDeque implements Iterable<Object> {
    private final ArrayDeque<Object> items = new ArrayDeque<>();
    public int size;

    public void addLast(Object element) {
        items.addLast(element);
        size = items.size();
    }

    public Object removeFirst() {
        Object element = items.removeFirst();
        size = items.size();
        return element;
    }

    public void clear() {
        items.clear();
        size = 0;
    }

    @Override
    public Iterator<Object> iterator() {
        return items.iterator();
    }
}
