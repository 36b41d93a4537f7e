// kotlin.jvm.internal.Intrinsics under another name the shrunk code uses (see t9.h).
package t9;

public final class Intrinsics extends h {
    public static void b(Object value) {
        kotlin.jvm.internal.Intrinsics.checkNotNull(value);
    }
}
