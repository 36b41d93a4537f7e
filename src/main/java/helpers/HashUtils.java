// Outlined app helpers (R8): data-class hashCode steps and a toString builder. The other
// HashUtils names extend it.
package helpers;

public class HashUtils {
    public static int mixString(int acc, int multiplier, String text) {
        return (acc + text.hashCode()) * multiplier;
    }

    public static int mixHash(int acc, int multiplier, String text) {
        return mixString(acc, multiplier, text);
    }

    public static int mixInt(int value, int acc, int multiplier) {
        return (acc + Integer.hashCode(value)) * multiplier;
    }

    public static StringBuilder startBuilder(String a, Object b, String c, Object d, String e) {
        return new StringBuilder(a).append(b).append(c).append(d).append(e);
    }
}
