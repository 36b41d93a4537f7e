// kotlin.jvm.internal.Ref.BooleanRef under another name the shrunk code uses.
// Extends runtime.BoolRef: VeicoliActivity passes one as both.
package internal;

public class BoolRef extends runtime.BoolRef {
}
