// kotlin.Unit under the name the shrunk code uses (see core.Unit).
package app.ui.core;

public final class Unit extends core.Unit {
}
