// Outlined app helpers (R8): data-class hashCode step and a toString builder.
package app.util;

public final class HashUtils {
    public static int hashStep(int acc, int multiplier, String text) {
        return (acc + text.hashCode()) * multiplier;
    }

    public static StringBuilder startBuilder(String a, Object b, String c, Object d, String e) {
        return new StringBuilder(a).append(b).append(c).append(d).append(e);
    }
}
