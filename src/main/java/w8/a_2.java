// kotlin.ResultKt.createFailure under the name the shrunk code uses: the failure value of
// runCatching. Every createFailure name hands on to this one, so all failures are e9.f.
package w8;

public final class a_2 {
    public static e9.f h(Throwable exception) {
        return new e9.f(exception);
    }
}
