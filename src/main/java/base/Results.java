// kotlin.Result.exceptionOrNull under the name the shrunk code uses (see core.ResultUtils).
package base;

public final class Results extends core.ResultUtils {
}
