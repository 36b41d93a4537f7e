// kotlin.jvm.functions.Function2 under the name the shrunk code uses.
// Extends s9.p_2: its values are also passed as one.
package s9;

public interface BinaryFunction extends s9.p_2 {
}
