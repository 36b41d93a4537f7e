// kotlin.Result.exceptionOrNull under the name the shrunk code uses (see e9.g_2); the other
// exceptionOrNull names extend it.
package core;

public class ResultUtils {
    public static Throwable exceptionOrNull(Object result) {
        return e9.g_2.a(result);
    }
}
