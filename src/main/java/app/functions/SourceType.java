// kotlin.jvm.functions.Function1 under the name the shrunk code uses.
package app.functions;

public interface SourceType extends kotlin.jvm.functions.Function1 {
}
