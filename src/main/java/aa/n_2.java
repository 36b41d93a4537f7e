// kotlin.text.StringsKt under the name the shrunk code uses (R8 put int arguments first).
package aa;

import java.util.List;

import kotlin.text.StringsKt;
import kotlin.jvm.functions.Function1;

public final class n_2 {
    public static boolean M(CharSequence text) {
        return StringsKt.isBlank(text);
    }

    public static CharSequence g0(CharSequence text) {
        return StringsKt.trim(text);
    }

    public static String d0(int n, String text) {
        return StringsKt.take(text, n);
    }

    public static String e0(int n, String text) {
        return StringsKt.takeLast(text, n);
    }

    public static CharSequence h0(CharSequence text, char... chars) {
        return StringsKt.trimEnd(text, chars);
    }

    public static String i0(String text, char... chars) {
        return StringsKt.trimEnd(text, chars);
    }

    public static String j0(String text, char... chars) {
        return StringsKt.trimStart(text, chars);
    }

    public static String R(String text, String prefix) {
        return StringsKt.removePrefix(text, prefix);
    }

    public static String c0(String text, String suffix) {
        return StringsKt.removeSuffix(text, suffix);
    }

    public static boolean B(CharSequence text, CharSequence other, boolean ignoreCase) {
        return StringsKt.contains(text, other, ignoreCase);
    }

    public static String b0(String text, char delimiter, String missing) {
        return StringsKt.substringBefore(text, delimiter, missing);
    }

    public static String a0(String text, char delimiter, String missing) {
        return StringsKt.substringAfterLast(text, delimiter, missing);
    }

    public static List U(CharSequence text, String[] delimiters) {
        return StringsKt.split(text, delimiters, false, 0);
    }

    /** lineSequence: the lines, as the TransformingSequence the shrunk code reads (see aa.c_2). */
    public static c_2 O(CharSequence text) {
        z9.f lines = () -> StringsKt.lineSequence(text).iterator();
        Function1 same = line -> line;
        return new c_2(lines, same);
    }
}
