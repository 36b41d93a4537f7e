// kotlin.collections.MapsKt under the name the shrunk code uses; the other MapsKt names extend it.
// The pairs may be e9.e_2 (or any pair name extending it) or kotlin.Pair.
package f9;

import java.util.Map;

import kotlin.collections.MapsKt;

public class y_2 {
    public static Map x(Object[] pairs) {
        return MapsKt.mapOf(kotlinPairs(pairs));
    }

    protected static kotlin.Pair[] kotlinPairs(Object[] pairs) {
        kotlin.Pair[] real = new kotlin.Pair[pairs.length];
        for (int i = 0; i < pairs.length; i++) real[i] = pair(pairs[i]);
        return real;
    }

    private static kotlin.Pair pair(Object p) {
        return p instanceof kotlin.Pair ? (kotlin.Pair) p : new kotlin.Pair(((e9.e_2) p).a, ((e9.e_2) p).b);
    }
}
