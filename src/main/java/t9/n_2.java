// kotlin.jvm.internal.Ref.FloatRef under the name the shrunk code uses; a is its element.
package t9;

public class n_2 implements java.io.Serializable {
    public float a;
}
