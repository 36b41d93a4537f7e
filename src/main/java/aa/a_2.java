// kotlin.text.Charsets under the name the shrunk code uses.
package aa;

import java.nio.charset.Charset;

public final class a_2 {
    public static final Charset a = kotlin.text.Charsets.UTF_8;
}
