// kotlin.jvm.internal.Ref.ObjectRef under another name the shrunk code uses.
// Extends t9.p_2: Kotlin code passes it as one.
package checks;

public class Holder extends t9.p_2 {
}
