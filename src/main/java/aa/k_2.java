// kotlin.text.Regex under the name the shrunk code uses.
package aa;

import kotlin.jvm.functions.Function1;
import kotlin.text.Regex;

public final class k_2 {
    private final Regex regex;

    public k_2(String pattern) {
        regex = new Regex(pattern);
    }

    /** The int is R8's class id for the merged constructor; the pattern is compiled as above. */
    public k_2(String pattern, int classId) {
        this(pattern);
    }

    /** containsMatchIn */
    public boolean a(CharSequence input) {
        return regex.containsMatchIn(input);
    }

    /** replace(input, replacement) */
    public String e(CharSequence input, String replacement) {
        return regex.replace(input, replacement);
    }

    /** replace(input, transform): transform gets each kotlin.text.MatchResult. */
    public String f(CharSequence input, Function1 transform) {
        return regex.replace(input, transform);
    }
}
