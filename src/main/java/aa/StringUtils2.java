// kotlin.text.StringsKt under the name the shrunk code uses (see text.StringOps); contains with
// two arguments is case-sensitive.
package aa;

public final class StringUtils2 extends text.StringOps {
    public static boolean contains(CharSequence text, CharSequence other) {
        return contains(text, other, false);
    }
}
