// kotlin.jvm.functions.Function0 under the name the shrunk code uses.
package app.ui.functions;

public interface Callback extends kotlin.jvm.functions.Function0 {
}
