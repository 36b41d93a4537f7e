// Runs one agent round on the calling thread (the single-argument form, unlike thread { }), so
// rounds never overlap.
package app.execution;

import kotlin.jvm.functions.Function0;

public final class TaskExecutor {
    public static void execute(Function0 block) {
        block.invoke();
    }
}
