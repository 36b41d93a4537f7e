// kotlin.concurrent.ThreadsKt.thread { } with every default (mask 31) under the name the shrunk
// code uses: starts a new thread running block.
package app.threads;

import kotlin.concurrent.ThreadsKt;
import kotlin.jvm.functions.Function0;

public final class ThreadStarter {
    public static Thread start(int defaults, Object unused, Function0 block) {
        return ThreadsKt.thread(true, false, null, null, -1, block);
    }
}
