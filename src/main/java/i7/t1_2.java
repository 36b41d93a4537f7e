// kotlin.text.RegexKt.findNext under the name the shrunk code uses: the next match from index
// from, or null.
package i7;

import java.util.regex.Matcher;

public final class t1_2 {
    public static aa.i_2 a(Matcher matcher, int from, CharSequence input) {
        return matcher.find(from) ? new aa.i_2(matcher) : null;
    }
}
