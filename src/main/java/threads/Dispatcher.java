// kotlin.concurrent.ThreadsKt.thread { } under the name the shrunk code uses (see m5.TaskRunner).
package threads;

public final class Dispatcher extends m5.TaskRunner {
}
