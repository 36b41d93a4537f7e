// Outlined app helpers (R8): string concatenation. strings.StringConcat extends it.
package strings;

public class Concat {
    public static String join(Object a, Object b, Object c, Object d, Object e) {
        return "" + a + b + c + d + e;
    }

    public static String prefixed(int n, String prefix) {
        return prefix + n;
    }
}
