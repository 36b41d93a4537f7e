// kotlin.jvm.internal.Ref.ObjectRef under another name the shrunk code uses.
// Extends runtime.LayoutRef, so its element is the one of app.ui.runtime.Ref.
package runtime;

public class ObjectRef extends LayoutRef {
}
