// Outlined app helpers (R8): four appends to a toString builder.
package l4;

public final class c_2 {
    public static void w(StringBuilder sb, Object a, String b, Object c, String d) {
        sb.append(a).append(b).append(c).append(d);
    }
}
