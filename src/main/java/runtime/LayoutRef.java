// kotlin.jvm.internal.Ref.ObjectRef under another name the shrunk code uses.
// Extends app.ui.runtime.Ref: ConfigAction reads it as one.
package runtime;

public class LayoutRef extends app.ui.runtime.Ref {
}
