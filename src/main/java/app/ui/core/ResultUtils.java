// kotlin.Result.exceptionOrNull under the name the shrunk code uses (see e9.g_2).
package app.ui.core;

public final class ResultUtils {
    public static Throwable exceptionOrNull(Object result) {
        return e9.g_2.a(result);
    }
}
