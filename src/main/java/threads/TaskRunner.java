// kotlin.concurrent.ThreadsKt.thread { } with every default (mask 31) under the name the shrunk
// code uses: starts a new thread running block.
package threads;

import kotlin.concurrent.ThreadsKt;
import kotlin.jvm.functions.Function0;

public final class TaskRunner {
    public static Thread startThread(int defaults, Object unused, Function0 block) {
        return ThreadsKt.thread(true, false, null, null, -1, block);
    }
}
