// kotlin.jvm.functions.Function1 under the name the shrunk code uses.
package s9;

public interface Function1 extends kotlin.jvm.functions.Function1 {
}
