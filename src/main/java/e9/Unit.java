// kotlin.Unit under the name the shrunk code uses, read as INSTANCE or a (see e9.k_2).
package e9;

public final class Unit extends k_2 {
}
