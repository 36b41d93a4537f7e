/*
 * Predicates over timestamped pairs, compared against a reference time fixed at construction. Kind
 * 0 is true when the pair's a value is earlier than time; kind 1 and any other kind behave
 * identically and are true when the pair's second value lies more than 6000 units before time.
 */
package app.ui;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function1;

public final class ExpiryFilter implements Function1 {
    public final int kind;
    public final long time;

    public ExpiryFilter(int kind, long time) {
        this.kind = kind;
        this.time = time;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0: {
                e9.e_2 pair = (e9.e_2) obj;
                Intrinsics.checkNotNullParameter(pair, "it");
                return Boolean.valueOf(((Number) pair.a).longValue() < this.time);
            }
            case 1: {
                kotlin.Pair pair = (kotlin.Pair) obj;
                Intrinsics.checkNotNullParameter(pair, "it");
                // With time 10000, a second value of 3000 gives 7000 and passes, while 4000 gives
                // exactly 6000 and fails.
                return Boolean.valueOf(this.time - ((Number) pair.getSecond()).longValue() > 6000);
            }
            default: {
                kotlin.Pair pair = (kotlin.Pair) obj;
                Intrinsics.checkNotNullParameter(pair, "it");
                return Boolean.valueOf(this.time - ((Number) pair.getSecond()).longValue() > 6000);
            }
        }
    }
}
