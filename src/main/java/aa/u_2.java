// kotlin.text.StringsKt under the name the shrunk code uses.
package aa;

public final class u_2 {
    public static boolean s(String text, String suffix) {
        return kotlin.text.StringsKt.endsWith(text, suffix, false);
    }

    public static boolean y(String text, String prefix, boolean ignoreCase) {
        return kotlin.text.StringsKt.startsWith(text, prefix, ignoreCase);
    }

    public static String w(String text, String oldValue, String newValue) {
        return kotlin.text.StringsKt.replace(text, oldValue, newValue, false);
    }

    public static boolean t(String text, String other) {
        return kotlin.text.StringsKt.equals(text, other, true);
    }

    public static Integer z(String text) {
        return kotlin.text.StringsKt.toIntOrNull(text);
    }
}
