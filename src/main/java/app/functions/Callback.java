// kotlin.jvm.functions.Function0 under the name the shrunk code uses.
package app.functions;

public interface Callback extends kotlin.jvm.functions.Function0 {
}
