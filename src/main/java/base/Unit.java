// kotlin.Unit under the name the shrunk code uses (see core.Unit).
package base;

public final class Unit extends core.Unit {
}
