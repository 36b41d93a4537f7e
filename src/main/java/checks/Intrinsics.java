// kotlin.jvm.internal.Intrinsics under the name the shrunk code uses (see jvm.Intrinsics).
package checks;

public final class Intrinsics extends jvm.Intrinsics {
}
