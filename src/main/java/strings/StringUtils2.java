// kotlin.text.StringsKt under the name the shrunk code uses (see text.StringHelper).
package strings;

public final class StringUtils2 extends text.StringHelper {
}
