// kotlin.ResultKt.createFailure under the name the shrunk code uses (see w8.a_2); the
// log/report/handle forms are runCatching's failure with the result dropped.
package results;

public final class ResultUtils {
    public static e9.f createFailure(Throwable exception) {
        return w8.a_2.h(exception);
    }

    public static Throwable exceptionOrNull(Object result) {
        return e9.g_2.a(result);
    }
}
