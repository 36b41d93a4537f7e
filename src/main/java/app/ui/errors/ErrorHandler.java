// kotlin.ResultKt.createFailure under the name the shrunk code uses (see app.errors.ErrorHandler);
// failure is it under another name.
package app.ui.errors;

public final class ErrorHandler extends app.errors.ErrorHandler {
    public static e9.f failure(Throwable exception) {
        return handle(exception);
    }
}
