// kotlin.concurrent.ThreadsKt.thread { } with every default (mask 31) under the name the shrunk
// code uses: starts a new thread running block. The other thread { } names extend it.
package m5;

import kotlin.concurrent.ThreadsKt;
import kotlin.jvm.functions.Function0;

public class q_2 {
    public static Thread m(int defaults, Object unused, Function0 block) {
        return ThreadsKt.thread(true, false, null, null, -1, block);
    }
}
