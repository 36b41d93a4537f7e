// kotlin.concurrent.ThreadsKt.thread { } with every default (mask 31) under the name the shrunk
// code uses: starts a new thread running block.
package app.dispatch;

import kotlin.concurrent.ThreadsKt;
import kotlin.jvm.functions.Function0;

public final class Dispatcher {
    public static Thread post(int defaults, Object unused, Function0 block) {
        return ThreadsKt.thread(true, false, null, null, -1, block);
    }
}
