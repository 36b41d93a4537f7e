// kotlin.text.StringsKt under the name the shrunk code uses (see text.StringOps); prefix is take.
package aa;

public final class StringUtils extends text.StringOps {
    public static String prefix(int n, String text) {
        return take(n, text);
    }
}
