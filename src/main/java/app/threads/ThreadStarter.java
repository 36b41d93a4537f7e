// kotlin.concurrent.ThreadsKt.thread { } under the name the shrunk code uses (see
// app.concurrent.TaskRunner).
package app.threads;

public final class ThreadStarter extends app.concurrent.TaskRunner {
}
