// kotlin.jvm.internal.Intrinsics under the name the shrunk code uses (see runtime.Intrinsics).
package runtime;

public final class Checks extends Intrinsics {
    public static boolean equal(Object first, Object second) {
        return areEqual(first, second);
    }

    public static void checkNotNullValue(Object value, String expression) {
        checkNotNullExpressionValue(value, expression);
    }
}
