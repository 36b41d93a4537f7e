// kotlin.collections.EmptyList under the name the shrunk code uses.
package f9;

import java.util.List;

public final class EmptyList {
    public static final List a = kotlin.collections.CollectionsKt.emptyList();
}
