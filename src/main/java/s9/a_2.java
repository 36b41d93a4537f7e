// kotlin.jvm.functions.Function0 under the name the shrunk code uses.
// Extends s9.Function0: its values are also passed as one.
package s9;

public interface a_2 extends s9.Function0 {
}
