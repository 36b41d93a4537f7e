// kotlin.jvm.internal.Ref.ObjectRef under the name the shrunk code uses; a is its element.
package t9;

public class p_2 implements java.io.Serializable {
    public Object a;
}
