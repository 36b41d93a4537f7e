// Outlined app helpers (R8): four appends to a toString builder. The other TextFormatter names
// extend it.
package text;

public class TextFormatter {
    public static void appendAll(StringBuilder sb, Object a, String b, Object c, String d) {
        sb.append(a).append(b).append(c).append(d);
    }
}
