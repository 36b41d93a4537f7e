// kotlin.ResultKt.createFailure under the name the shrunk code uses (see w8.a_2), as handle:
// runCatching's failure value. app.ui.errors.ErrorHandler extends it.
package app.errors;

public class ErrorHandler {
    public static e9.f handle(Throwable exception) {
        return w8.a_2.h(exception);
    }
}
