// Outlined app helpers (R8): data-class hashCode step and a toString builder.
package app.ui.hashing;

public final class HashUtils {
    public static int combineHash(int acc, int multiplier, String text) {
        return (acc + text.hashCode()) * multiplier;
    }

    public static StringBuilder openBuilder(String a, Object b, String c, Object d, String e) {
        return new StringBuilder(a).append(b).append(c).append(d).append(e);
    }
}
