// kotlin.Result.exceptionOrNull under the name the shrunk code uses (see core.ResultUtils).
package result;

public final class ResultUtils extends core.ResultUtils {
}
