// kotlin.Unit under the name the shrunk code uses (see core.Unit), read as a; e9.Unit extends it.
package e9;

public class k_2 extends core.Unit {
    public static final kotlin.Unit a = INSTANCE;
}
