package app.ui;

import kotlin.jvm.functions.Function0;

/**
 * Runnables chosen by kind (R8 merged their lambda classes). Kind 3: runs the followed-channels
 * picks of the side menu (a DispositiviTask) on the thread that runs this, the main one.
 */
public final class MenuTask implements Runnable {
    public final Object target;
    public final int kind;

    public MenuTask(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void run() {
        ((Function0) target).invoke();
    }
}
