// kotlin.text.StringsKt under the name the shrunk code uses.
package app.text;

public final class StringHelper {
    public static String replace(String text, String oldValue, String newValue) {
        return kotlin.text.StringsKt.replace(text, oldValue, newValue, false);
    }
}
