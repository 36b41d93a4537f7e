// kotlin.jvm.internal.Ref.BooleanRef under another name the shrunk code uses.
// Extends internal.BoolRef: VeicoliActivity passes it as both.
package refs;

public class BoolRef extends internal.BoolRef {
}
