// kotlin.text.StringsKt under the name the shrunk code uses (see text.StringUtils).
package strings;

public final class StringUtils extends text.StringUtils {
}
