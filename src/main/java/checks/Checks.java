// kotlin.jvm.internal.Intrinsics (the app's areEqual; the media3 checkState of the same name is library code left out of the build) under the name the shrunk code uses.
package checks;

public final class Checks {
    public static boolean areEqual(Object first, Object second) {
        return kotlin.jvm.internal.Intrinsics.areEqual(first, second);
    }
}
