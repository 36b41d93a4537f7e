package transforms;

import java.util.List;
import java.util.Map;

/**
 * One-argument functions chosen by kind (R8 merged their lambda classes). Kind 23: a group of
 * followed channels as it goes into the log, "<site key>=<how many>".
 */
public final class Transform implements kotlin.jvm.functions.Function1 {
    public final int kind;

    public Transform(int kind) {
        this.kind = kind;
    }

    @Override
    public Object invoke(Object arg) {
        Map.Entry entry = (Map.Entry) arg;
        return entry.getKey() + "=" + ((List) entry.getValue()).size();
    }
}
