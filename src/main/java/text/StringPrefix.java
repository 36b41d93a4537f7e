// kotlin.text.StringsKt under the name the shrunk code uses (see text.StringHelper).
package text;

public final class StringPrefix extends StringHelper {
}
