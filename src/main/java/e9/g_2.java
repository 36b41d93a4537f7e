// kotlin.Result under the name the shrunk code uses: the boxed value, and exceptionOrNull.
package e9;

import java.io.Serializable;

public final class g_2 implements Serializable {
    public final Object value;

    public g_2(Object value) {
        this.value = value;
    }

    /** The exception of a failure (e9.f, or a kotlin.Result.Failure from Kotlin code), else null. */
    public static Throwable a(Object value) {
        if (value instanceof f) return ((f) value).exception;
        if (value instanceof kotlin.Result.Failure) return ((kotlin.Result.Failure) value).exception;
        return null;
    }
}
