// kotlin.jvm.functions.Function1 under the name the shrunk code uses.
package functions;

public interface ArgCallback extends kotlin.jvm.functions.Function1 {
}
