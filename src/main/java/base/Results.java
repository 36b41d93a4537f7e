// kotlin.Result.exceptionOrNull under the name the shrunk code uses (see e9.g_2).
package base;

public final class Results {
    public static Throwable exceptionOrNull(Object result) {
        return e9.g_2.a(result);
    }
}
