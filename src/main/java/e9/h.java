// kotlin.SynchronizedLazyImpl (what lazy { } returns) under the name the shrunk code uses; the
// other LazyValue names extend it.
package e9;

public class h implements kotlin.Lazy {
    private final kotlin.Lazy lazy;

    public h(kotlin.jvm.functions.Function0 initializer) {
        lazy = kotlin.LazyKt.lazy(initializer);
    }

    @Override
    public Object getValue() {
        return lazy.getValue();
    }

    @Override
    public boolean isInitialized() {
        return lazy.isInitialized();
    }
}
