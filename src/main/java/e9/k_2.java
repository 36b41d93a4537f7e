// kotlin.Unit under the name the shrunk code uses.
package e9;

public final class k_2 {
    public static final kotlin.Unit a = kotlin.Unit.INSTANCE;
}
