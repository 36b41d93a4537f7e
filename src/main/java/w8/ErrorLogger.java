// kotlin.ResultKt.createFailure under the name the shrunk code uses (see
// app.ui.results.ErrorHandler); h and log are it under other names.
package w8;

public final class ErrorLogger extends app.ui.results.ErrorHandler {
    public static e9.f h(Throwable exception) {
        return createFailure(exception);
    }

    public static e9.f log(Throwable exception) {
        return createFailure(exception);
    }
}
