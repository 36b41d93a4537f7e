// kotlin.Unit under the name the shrunk code uses (see core.Unit).
package lang;

public final class UnitValue extends core.Unit {
}
