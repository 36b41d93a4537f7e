// kotlin.text.StringsKt under the name the shrunk code uses (see text.StringHelper).
package app.ui.text;

public final class StringHelper extends text.StringHelper {
}
