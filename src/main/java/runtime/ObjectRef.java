// kotlin.jvm.internal.Ref.ObjectRef under another name the shrunk code uses.
// Extends runtime.LayoutRef: ChatSendTask passes it as one.
package runtime;

public class ObjectRef extends runtime.LayoutRef {
}
