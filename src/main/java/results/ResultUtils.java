// kotlin.ResultKt.createFailure (see app.ui.results.ErrorHandler) and kotlin.Result.exceptionOrNull
// (see core.ResultUtils) under the name the shrunk code uses.
package results;

public final class ResultUtils extends app.ui.results.ErrorHandler {
    public static Throwable exceptionOrNull(Object result) {
        return core.ResultUtils.exceptionOrNull(result);
    }
}
