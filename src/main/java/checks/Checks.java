// kotlin.jvm.internal.Intrinsics (the app's areEqual; the media3 checkState of the same name is
// library code left out of the build) under the name the shrunk code uses (see jvm.Intrinsics).
package checks;

public final class Checks extends jvm.Intrinsics {
}
