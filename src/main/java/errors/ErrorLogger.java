// kotlin.ResultKt.createFailure under the name the shrunk code uses (see
// app.ui.results.ErrorHandler); errorResult is it under another name.
package errors;

public final class ErrorLogger extends app.ui.results.ErrorHandler {
    public static e9.f errorResult(Throwable exception) {
        return createFailure(exception);
    }
}
