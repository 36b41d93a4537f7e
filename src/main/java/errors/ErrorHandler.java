// kotlin.ResultKt.createFailure under the name the shrunk code uses (see
// app.ui.results.ErrorHandler); report is it under another name.
package errors;

public final class ErrorHandler extends app.ui.results.ErrorHandler {
    public static e9.f report(Throwable exception) {
        return createFailure(exception);
    }
}
