// kotlin.Result.Failure under the name the shrunk code uses: the one failure class, made by every
// createFailure name and implementing every Failure name, so each instanceof check holds.
package e9;

import java.io.Serializable;

public final class f implements Serializable,
        e9.Failure, core.Failure, base.Failure, result.Failure, results.Failure,
        app.ui.core.Failure, lang.ResultFailure, app.core.Failure {
    public final Throwable exception;

    public f(Throwable exception) {
        this.exception = exception;
    }
}
