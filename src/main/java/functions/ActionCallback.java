// kotlin.jvm.functions.Function0 under the name the shrunk code uses.
// Extends s9.a_2: its values are also passed as one.
package functions;

public interface ActionCallback extends s9.a_2 {
}
