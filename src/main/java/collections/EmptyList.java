// kotlin.collections.EmptyList under the name the shrunk code uses; app.ui.collections.EmptyList
// extends it.
package collections;

import java.util.List;

public class EmptyList {
    public static final List INSTANCE = kotlin.collections.CollectionsKt.emptyList();
}
