// kotlin.jvm.internal.Intrinsics under the name the shrunk code uses (see runtime.Intrinsics).
package app.runtime;

public class Checks extends runtime.Intrinsics {
    public static void checkParameter(Object value, String name) {
        checkNotNullParameter(value, name);
    }

    public static void checkResult(Object value, String expression) {
        checkNotNullExpressionValue(value, expression);
    }
}
