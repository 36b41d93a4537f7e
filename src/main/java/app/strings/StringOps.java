// kotlin.text.StringsKt under the name the shrunk code uses.
package app.strings;

public final class StringOps {
    public static CharSequence trim(CharSequence text) {
        return kotlin.text.StringsKt.trim(text);
    }

    public static String trimEnd(String text, char c) {
        return kotlin.text.StringsKt.trimEnd(text, new char[] {c});
    }
}
