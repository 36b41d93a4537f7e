// kotlin.ResultKt.createFailure under the name the shrunk code uses (see app.errors.ErrorLogger).
package logging;

public final class ErrorLogger extends app.errors.ErrorLogger {
}
