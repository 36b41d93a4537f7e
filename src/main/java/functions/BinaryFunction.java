// kotlin.jvm.functions.Function2 under the name the shrunk code uses.
package functions;

public interface BinaryFunction extends kotlin.jvm.functions.Function2 {
}
