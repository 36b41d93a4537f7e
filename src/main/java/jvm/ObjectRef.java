// kotlin.jvm.internal.Ref.ObjectRef under the name the shrunk code uses; view is its element.
package jvm;

public class ObjectRef implements java.io.Serializable {
    public Object view;
}
