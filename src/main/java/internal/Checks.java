// kotlin.jvm.internal.Intrinsics under the name the shrunk code uses (see jvm.Intrinsics).
package internal;

public final class Checks extends jvm.Intrinsics {
}
