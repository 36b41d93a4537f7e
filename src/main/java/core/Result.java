// kotlin.Result.exceptionOrNull under the name the shrunk code uses (see core.ResultUtils).
package core;

public final class Result extends ResultUtils {
}
