// kotlin.concurrent.ThreadsKt.thread { } under the name the shrunk code uses (see m5.q_2); launch
// is it under another name. app.ui.threads.Dispatcher extends it.
package concurrent;

import kotlin.jvm.functions.Function0;

public class Dispatcher extends m5.q_2 {
    public static Thread launch(int defaults, Object unused, Function0 block) {
        return m(defaults, unused, block);
    }
}
