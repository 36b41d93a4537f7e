// kotlin.jvm.internal.Intrinsics under the name the shrunk code uses (see app.runtime.Checks).
package app.ui.runtime;

public final class Checks extends app.runtime.Checks {
    public static void checkValue(Object value, String expression) {
        checkNotNullExpressionValue(value, expression);
    }
}
