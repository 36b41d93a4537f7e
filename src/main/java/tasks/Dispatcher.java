// kotlin.concurrent.ThreadsKt.thread { } under the name the shrunk code uses (see m5.q_2); submit
// is it under another name.
package tasks;

import kotlin.jvm.functions.Function0;

public final class Dispatcher extends m5.q_2 {
    public static Thread submit(int defaults, Object unused, Function0 block) {
        return m(defaults, unused, block);
    }
}
