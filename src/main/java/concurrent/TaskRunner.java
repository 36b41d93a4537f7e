// kotlin.concurrent.ThreadsKt.thread { } under the name the shrunk code uses (see m5.q_2);
// schedule is it under another name.
package concurrent;

import kotlin.jvm.functions.Function0;

public final class TaskRunner extends m5.q_2 {
    public static Thread schedule(int defaults, Object unused, Function0 block) {
        return m(defaults, unused, block);
    }
}
