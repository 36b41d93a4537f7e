// Outlined app helpers (R8): data-class hashCode steps, string concatenation, toString builders.
package a7;

public final class n_2 {
    public static int d(int acc, int multiplier, String text) {
        return (acc + text.hashCode()) * multiplier;
    }

    public static int x(int value, int acc, int multiplier) {
        return (acc + Integer.hashCode(value)) * multiplier;
    }

    public static String k(Object a, Object b, Object c) {
        return "" + a + b + c;
    }

    public static String h(String a, int n, String b) {
        return a + n + b;
    }

    public static StringBuilder r(String a, Object b, String c, Object d, String e) {
        return new StringBuilder(a).append(b).append(c).append(d).append(e);
    }
}
