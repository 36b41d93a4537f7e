// kotlin.Result.exceptionOrNull under the name the shrunk code uses (see core.ResultUtils).
package core;

public final class ResultOps extends ResultUtils {
}
