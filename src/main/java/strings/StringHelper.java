// kotlin.text.StringsKt under the name the shrunk code uses.
package strings;

public final class StringHelper {
    public static boolean startsWith(String text, String prefix, boolean ignoreCase) {
        return kotlin.text.StringsKt.startsWith(text, prefix, ignoreCase);
    }
}
