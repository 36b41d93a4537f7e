// kotlin.ResultKt.createFailure under the name the shrunk code uses (see
// app.ui.results.ErrorHandler); create is it under another name.
package results;

public final class Failures extends app.ui.results.ErrorHandler {
    public static e9.f create(Throwable exception) {
        return createFailure(exception);
    }
}
