// Outlined app helpers (R8): string concatenation.
package format;

public final class Joiner {
    public static String join(int n, String prefix) {
        return prefix + n;
    }
}
