// kotlin.concurrent.ThreadsKt.thread { } under the name the shrunk code uses (see m5.TaskRunner).
package threads;

public final class TaskRunner extends m5.TaskRunner {
}
