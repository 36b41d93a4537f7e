// kotlin.ResultKt.createFailure under the name the shrunk code uses (see w8.a_2), as log:
// runCatching's failure value. logging.ErrorLogger extends it.
package app.errors;

public class ErrorLogger {
    public static e9.f log(Throwable exception) {
        return w8.a_2.h(exception);
    }
}
