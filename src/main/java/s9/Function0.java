// kotlin.jvm.functions.Function0 under the name the shrunk code uses.
package s9;

public interface Function0 extends kotlin.jvm.functions.Function0 {
}
