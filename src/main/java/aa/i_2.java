// kotlin.text.MatcherMatchResult (a kotlin.text.MatchResult) under the name the shrunk code uses.
package aa;

import java.util.regex.Matcher;
import java.util.regex.MatchResult;

public final class i_2 {
    private final MatchResult match;

    public i_2(Matcher matcher) {
        match = matcher.toMatchResult();
    }

    /** groupValues: group 0 and every group, "" for a group that did not take part. */
    public f a() {
        return new f(match);
    }
}
