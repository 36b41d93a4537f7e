// kotlin.text.StringsKt under the name the shrunk code uses (see text.StringOps).
package strings;

public final class StringOps extends text.StringOps {
}
