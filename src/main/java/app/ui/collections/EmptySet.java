// kotlin.collections.EmptySet under the name the shrunk code uses.
package app.ui.collections;

import java.util.Set;

public final class EmptySet {
    public static final Set INSTANCE = kotlin.collections.SetsKt.emptySet();
}
