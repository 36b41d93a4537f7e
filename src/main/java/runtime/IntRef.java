// kotlin.jvm.internal.Ref.IntRef under the name the shrunk code uses.
package runtime;

public class IntRef implements java.io.Serializable {
    public int element;
}
