// kotlin.jvm.internal.Ref.ObjectRef under the name the shrunk code uses.
package app.ui.runtime;

public class Ref implements java.io.Serializable {
    public Object element;
}
