// kotlin.jvm.functions.Function1 under the name the shrunk code uses.
// Extends app.ui.VoicesCallback: its values are also passed as one.
package s9;

public interface l_2 extends app.ui.VoicesCallback {
}
