// kotlin.collections.EmptyList under the name the shrunk code uses; f9.EmptyList extends it.
package f9;

import java.util.List;

public class t_2 {
    public static final List a = kotlin.collections.CollectionsKt.emptyList();
}
