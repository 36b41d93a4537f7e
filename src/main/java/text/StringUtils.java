// kotlin.text.StringsKt.isNullOrBlank, which is inline only and so has no name Java can call,
// under the name the shrunk code uses (see text.StringOps).
package text;

public class StringUtils extends StringOps {
    public static boolean isNullOrBlank(CharSequence text) {
        return text == null || isBlank(text);
    }
}
