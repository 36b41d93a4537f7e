// kotlin.jvm.functions.Function2 under the name the shrunk code uses.
// Extends app.ui.functions.BinaryFunction: its values are also passed as one.
package s9;

public interface Function2 extends app.ui.functions.BinaryFunction {
}
