// kotlin.jvm.functions.Function2 under the name the shrunk code uses.
package s9;

public interface p_2 extends kotlin.jvm.functions.Function2 {
}
