// kotlin.jvm.internal.Ref.BooleanRef under the name the shrunk code uses.
package runtime;

public class BoolRef implements java.io.Serializable {
    public boolean element;
}
