// Outlined app helpers (R8): a data-class hashCode step and a toString builder (see
// helpers.HashUtils).
package app.ui.hashing;

public final class HashUtils extends helpers.HashUtils {
    public static int combineHash(int acc, int multiplier, String text) {
        return mixString(acc, multiplier, text);
    }

    public static StringBuilder openBuilder(String a, Object b, String c, Object d, String e) {
        return startBuilder(a, b, c, d, e);
    }
}
