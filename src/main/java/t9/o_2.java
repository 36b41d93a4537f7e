// kotlin.jvm.internal.Ref.IntRef under the name the shrunk code uses; a is its element.
package t9;

public class o_2 implements java.io.Serializable {
    public int a;
}
