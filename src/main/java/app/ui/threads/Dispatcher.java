// kotlin.concurrent.ThreadsKt.thread { } under the name the shrunk code uses (see
// concurrent.Dispatcher).
package app.ui.threads;

public final class Dispatcher extends concurrent.Dispatcher {
}
