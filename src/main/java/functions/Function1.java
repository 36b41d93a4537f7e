// kotlin.jvm.functions.Function1 under the name the shrunk code uses.
// Extends s9.l_2: its values are also passed as one.
package functions;

public interface Function1 extends s9.l_2 {
}
