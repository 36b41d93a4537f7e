// kotlin.collections.ArraysKt under the name the shrunk code uses.
package collections;

import java.util.List;

import kotlin.collections.ArraysKt;

public final class ArrayUtilsKt {
    public static byte[] copyOfRange(byte[] array, int fromIndex, int toIndex) {
        return ArraysKt.copyOfRange(array, fromIndex, toIndex);
    }

    public static List asList(Object[] array) {
        return ArraysKt.asList(array);
    }

    public static List filterNotNull(Object[] array) {
        return ArraysKt.filterNotNull(array);
    }
}
