// kotlin.Unit under the name the shrunk code uses: the one class for INSTANCE; every other Unit
// name that reads INSTANCE extends it.
package core;

public class Unit {
    public static final kotlin.Unit INSTANCE = kotlin.Unit.INSTANCE;
}
