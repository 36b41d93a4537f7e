// Outlined app helpers (R8): string concatenation.
package util;

public final class HashUtils {
    public static String join(Object a, Object b, Object c) {
        return "" + a + b + c;
    }
}
