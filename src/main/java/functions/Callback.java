// kotlin.jvm.functions.Function0 under the name the shrunk code uses.
// Extends functions.ActionCallback: its values are also passed as one.
package functions;

public interface Callback extends functions.ActionCallback {
}
