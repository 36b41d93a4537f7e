// Outlined app helpers (R8): data-class hashCode steps, string concatenation, toString builders.
package app.runner;

public final class TextFormat {
    public static int addHash(int acc, int multiplier, String text) {
        return (acc + text.hashCode()) * multiplier;
    }

    public static int mix(int acc, int multiplier, String text) {
        return (acc + text.hashCode()) * multiplier;
    }

    public static int hashAppend(int acc, int multiplier, String text) {
        return (acc + text.hashCode()) * multiplier;
    }

    public static int combineHash(int acc, int multiplier, String text) {
        return (acc + text.hashCode()) * multiplier;
    }

    public static int addIntHash(int value, int acc, int multiplier) {
        return (acc + Integer.hashCode(value)) * multiplier;
    }

    public static int mixInt(int value, int acc, int multiplier) {
        return (acc + Integer.hashCode(value)) * multiplier;
    }

    public static String concat(Object a, Object b, Object c) {
        return "" + a + b + c;
    }

    public static String concat(Object a, Object b, Object c, Object d) {
        return "" + a + b + c + d;
    }

    public static String format(Object a, Object b, Object c) {
        return "" + a + b + c;
    }

    public static String format(Object a, Object b, Object c, Object d, Object e) {
        return "" + a + b + c + d + e;
    }

    public static StringBuilder builderOf(String a, Object b, String c, Object d, String e) {
        return new StringBuilder(a).append(b).append(c).append(d).append(e);
    }

    public static StringBuilder startBuilder(String a, Object b, String c, Object d, String e) {
        return new StringBuilder(a).append(b).append(c).append(d).append(e);
    }

    public static StringBuilder buildString(String a, Object b, String c, Object d, String e) {
        return new StringBuilder(a).append(b).append(c).append(d).append(e);
    }

    public static String withCount(int n, String prefix) {
        return prefix + n;
    }
}
