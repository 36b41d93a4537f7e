// Outlined app helpers (R8): a data-class hashCode step and a toString builder (see
// helpers.HashUtils).
package app.util;

public final class HashUtils extends helpers.HashUtils {
    public static int hashStep(int acc, int multiplier, String text) {
        return mixString(acc, multiplier, text);
    }
}
