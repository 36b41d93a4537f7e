// Outlined app helpers (R8): four appends to a toString builder (see text.TextFormatter), as
// appendPairs.
package format;

public final class TextFormatter extends text.TextFormatter {
    public static void appendPairs(StringBuilder sb, Object a, String b, Object c, String d) {
        appendAll(sb, a, b, c, d);
    }
}
