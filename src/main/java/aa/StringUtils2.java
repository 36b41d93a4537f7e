// kotlin.text.StringsKt under the name the shrunk code uses.
package aa;

public final class StringUtils2 {
    public static boolean contains(CharSequence text, CharSequence other) {
        return kotlin.text.StringsKt.contains(text, other, false);
    }
}
