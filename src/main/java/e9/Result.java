// kotlin.Result.exceptionOrNull under the name the shrunk code uses (see e9.g_2).
package e9;

public final class Result {
    public static Throwable a(Object result) {
        return e9.g_2.a(result);
    }
}
