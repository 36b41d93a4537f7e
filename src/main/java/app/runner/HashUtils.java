// Outlined app helpers (R8): string concatenation and a toString builder.
package app.runner;

public final class HashUtils {
    public static String concat3(Object a, Object b, Object c) {
        return "" + a + b + c;
    }

    public static String concat4(Object a, Object b, Object c, Object d) {
        return "" + a + b + c + d;
    }

    public static String concat5(Object a, Object b, Object c, Object d, Object e) {
        return "" + a + b + c + d + e;
    }

    public static StringBuilder builder5(String a, Object b, String c, Object d, String e) {
        return new StringBuilder(a).append(b).append(c).append(d).append(e);
    }
}
