// kotlin.concurrent.ThreadsKt.thread { } under the name the shrunk code uses (see
// app.concurrent.TaskRunner); runInBackground, execute and run are it under other names.
package tasks;

import kotlin.jvm.functions.Function0;

public final class TaskRunner extends app.concurrent.TaskRunner {
    public static Thread runInBackground(int defaults, Object unused, Function0 block) {
        return m(defaults, unused, block);
    }

    public static Thread execute(int defaults, Object unused, Function0 block) {
        return m(defaults, unused, block);
    }

    public static Thread run(int defaults, Object unused, Function0 block) {
        return m(defaults, unused, block);
    }
}
