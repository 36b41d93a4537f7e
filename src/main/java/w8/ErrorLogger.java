// kotlin.ResultKt.createFailure under the name the shrunk code uses (see w8.a_2); the
// log/report/handle forms are runCatching's failure with the result dropped.
package w8;

public final class ErrorLogger {
    public static e9.f createFailure(Throwable exception) {
        return w8.a_2.h(exception);
    }

    public static e9.f h(Throwable exception) {
        return w8.a_2.h(exception);
    }

    public static e9.f log(Throwable exception) {
        return w8.a_2.h(exception);
    }
}
