// kotlin.jvm.functions.Function1 under the name the shrunk code uses.
package app.ui;

public interface VoicesCallback extends kotlin.jvm.functions.Function1 {
}
