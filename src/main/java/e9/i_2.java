// kotlin.Triple under the name the shrunk code uses; app.ui.core.BuiltInTool extends it.
// a/b/c and first/second/third hold the same three values.
package e9;

public class i_2 {
    public final Object a;
    public final Object b;
    public final Object c;
    public final Object first;
    public final Object second;
    public final Object third;

    public i_2(Object first, Object second, Object third) {
        this.a = first;
        this.b = second;
        this.c = third;
        this.first = first;
        this.second = second;
        this.third = third;
    }
}
