// Outlined app helpers (R8): a started StringBuilder.
package app.ui.builders;

public final class TextBuilder {
    public static StringBuilder of(String a, String b) {
        return new StringBuilder(a).append(b);
    }
}
