// kotlin.Result.exceptionOrNull under the name the shrunk code uses (see e9.g_2).
package lang;

public final class ResultUtils {
    public static Throwable errorOf(Object result) {
        return e9.g_2.a(result);
    }
}
