// Outlined app helpers (R8): four appends to a toString builder (see text.TextFormatter).
package app.text;

public final class TextFormatter extends text.TextFormatter {
}
