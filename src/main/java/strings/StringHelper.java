// kotlin.text.StringsKt under the name the shrunk code uses (see text.StringHelper).
package strings;

public final class StringHelper extends text.StringHelper {
}
