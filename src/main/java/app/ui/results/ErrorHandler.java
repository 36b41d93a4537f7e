// kotlin.ResultKt.createFailure under the name the shrunk code uses (see w8.a_2): runCatching's
// failure value. The other createFailure names extend it.
package app.ui.results;

public class ErrorHandler {
    public static e9.f createFailure(Throwable exception) {
        return w8.a_2.h(exception);
    }
}
