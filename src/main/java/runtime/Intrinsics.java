// kotlin.jvm.internal.Intrinsics under the name the shrunk code uses (see jvm.Intrinsics), with
// the other names some of its callers use.
package runtime;

public class Intrinsics extends jvm.Intrinsics {
    public static void checkParameterNotNull(Object value, String name) {
        checkNotNullParameter(value, name);
    }

    public static void checkExpressionNotNull(Object value, String expression) {
        checkNotNullExpressionValue(value, expression);
    }

    public static void throwUninitialized(String propertyName) {
        throwUninitializedPropertyAccessException(propertyName);
    }
}
