// kotlin.text.StringsKt under the name the shrunk code uses.
package text;

public final class NumberText {
    public static Double toDoubleOrNull(String text) {
        return kotlin.text.StringsKt.toDoubleOrNull(text);
    }
}
