// kotlin.SynchronizedLazyImpl (what lazy { } returns) under another name the shrunk code uses
// (see e9.h).
package core;

public final class LazyValue extends e9.h {
    public LazyValue(kotlin.jvm.functions.Function0 initializer) {
        super(initializer);
    }
}
