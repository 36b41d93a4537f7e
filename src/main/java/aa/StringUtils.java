// kotlin.text.StringsKt under the name the shrunk code uses (R8 put int arguments first).
package aa;

public final class StringUtils {
    public static boolean isBlank(CharSequence text) {
        return kotlin.text.StringsKt.isBlank(text);
    }

    public static CharSequence trim(CharSequence text) {
        return kotlin.text.StringsKt.trim(text);
    }

    public static String prefix(int n, String text) {
        return kotlin.text.StringsKt.take(text, n);
    }
}
