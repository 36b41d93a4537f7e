// kotlin.text.StringsKt under the name the shrunk code uses (R8 put int arguments first); the
// other StringOps/StringUtils names extend it.
package text;

public class StringOps {
    public static boolean isBlank(CharSequence text) {
        return kotlin.text.StringsKt.isBlank(text);
    }

    public static CharSequence trim(CharSequence text) {
        return kotlin.text.StringsKt.trim(text);
    }

    public static String take(int n, String text) {
        return kotlin.text.StringsKt.take(text, n);
    }

    public static String truncate(int n, String text) {
        return take(n, text);
    }

    public static String shorten(int n, String text) {
        return kotlin.text.StringsKt.takeLast(text, n);
    }

    public static String dropPrefix(int n, String text) {
        return kotlin.text.StringsKt.drop(text, n);
    }

    public static java.util.List characters(CharSequence text) {
        return kotlin.text.StringsKt.toList(text);
    }

    public static String trimEnd(String text, char c) {
        return kotlin.text.StringsKt.trimEnd(text, new char[] {c});
    }

    public static String substringBefore(String text, char delimiter) {
        return kotlin.text.StringsKt.substringBefore(text, delimiter, text);
    }

    public static String substringAfter(String text, String delimiter) {
        return kotlin.text.StringsKt.substringAfter(text, delimiter, text);
    }

    public static boolean contains(CharSequence text, CharSequence other, boolean ignoreCase) {
        return kotlin.text.StringsKt.contains(text, other, ignoreCase);
    }
}
