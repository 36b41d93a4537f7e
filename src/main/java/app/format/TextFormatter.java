// Outlined app helpers (R8): four appends to a toString builder (see text.TextFormatter).
package app.format;

public final class TextFormatter extends text.TextFormatter {
}
