// Outlined app helpers (R8): string concatenation (see strings.Concat), as concat.
package strings;

public final class StringConcat extends Concat {
    public static String concat(Object a, Object b, Object c, Object d, Object e) {
        return join(a, b, c, d, e);
    }
}
