// Outlined app helpers (R8): string concatenation.
package strings;

public final class Concat {
    public static String join(Object a, Object b, Object c, Object d, Object e) {
        return "" + a + b + c + d + e;
    }

    public static String prefixed(int n, String prefix) {
        return prefix + n;
    }
}
