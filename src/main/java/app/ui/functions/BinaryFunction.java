// kotlin.jvm.functions.Function2 under the name the shrunk code uses.
package app.ui.functions;

public interface BinaryFunction extends kotlin.jvm.functions.Function2 {
}
