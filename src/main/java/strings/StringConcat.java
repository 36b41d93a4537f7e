// Outlined app helpers (R8): string concatenation.
package strings;

public final class StringConcat {
    public static String concat(Object a, Object b, Object c, Object d, Object e) {
        return "" + a + b + c + d + e;
    }
}
