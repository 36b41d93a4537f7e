// kotlin.text.StringsKt under the name the shrunk code uses, where Java would have to repeat an
// argument to call it by its own name; text.StringUtils extends it.
package text;

public class StringOps {
    public static boolean isBlank(CharSequence text) {
        return kotlin.text.StringsKt.isBlank(text);
    }

    public static String substringBefore(String text, char delimiter) {
        return kotlin.text.StringsKt.substringBefore(text, delimiter, text);
    }
}
