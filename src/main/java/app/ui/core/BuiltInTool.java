// kotlin.Triple under another name the shrunk code uses; the triple class is e9.i_2.
package app.ui.core;

public final class BuiltInTool extends e9.i_2 {
    public BuiltInTool(Object first, Object second, Object third) {
        super(first, second, third);
    }
}
