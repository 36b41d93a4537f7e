// kotlin.concurrent.ThreadsKt.thread { } under the name the shrunk code uses (see m5.q_2); start
// is it under another name. The other names with start extend this class.
package app.concurrent;

import kotlin.jvm.functions.Function0;

public class TaskRunner extends m5.q_2 {
    public static Thread start(int defaults, Object unused, Function0 block) {
        return m(defaults, unused, block);
    }
}
