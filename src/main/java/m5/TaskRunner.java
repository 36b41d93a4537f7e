// kotlin.concurrent.ThreadsKt.thread { } under the name the shrunk code uses (see
// app.concurrent.TaskRunner); startThread is it under another name. The other names with
// startThread extend this class.
package m5;

import kotlin.jvm.functions.Function0;

public class TaskRunner extends app.concurrent.TaskRunner {
    public static Thread startThread(int defaults, Object unused, Function0 block) {
        return m(defaults, unused, block);
    }
}
