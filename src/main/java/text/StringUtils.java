// kotlin.text.StringsKt under the name the shrunk code uses (R8 put int arguments first; see
// text.StringOps), with the other names its callers use.
package text;

public class StringUtils extends StringOps {
    public static boolean isNullOrBlank(CharSequence text) {
        return text == null || isBlank(text);
    }

    public static String initials(int n, String text) {
        return take(n, text);
    }

    public static String removePrefix(String text, String prefix) {
        return kotlin.text.StringsKt.removePrefix(text, prefix);
    }

    public static String replace(String text, String prefix) {
        return removePrefix(text, prefix);
    }

    public static java.util.List split(CharSequence text, String[] delimiters) {
        return kotlin.text.StringsKt.split(text, delimiters, false, 0);
    }

    public static String removeTrailingChar(String text, char c) {
        return trimEnd(text, c);
    }

    public static String removeLeadingChar(String text, char c) {
        return kotlin.text.StringsKt.trimStart(text, new char[] {c});
    }
}
