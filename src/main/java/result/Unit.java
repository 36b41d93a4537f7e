// kotlin.Unit under the name the shrunk code uses (see core.Unit).
package result;

public final class Unit extends core.Unit {
}
