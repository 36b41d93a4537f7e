// kotlin.jvm.internal.Ref.BooleanRef under the name the shrunk code uses; value is its element.
package app.runtime;

public class BoolRef implements java.io.Serializable {
    public boolean value;
}
