// kotlin.text.StringsKt under the name the shrunk code uses.
package text;

public final class Strings {
    public static String trim(String text, char c) {
        return kotlin.text.StringsKt.trimEnd(text, new char[] {c});
    }
}
