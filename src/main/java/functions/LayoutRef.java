// kotlin.jvm.internal.Ref.ObjectRef under another name the shrunk code uses.
// Extends app.ui.runtime.Ref.
package functions;

public class LayoutRef extends app.ui.runtime.Ref {
}
