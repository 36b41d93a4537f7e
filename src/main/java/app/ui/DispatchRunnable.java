/*
 * Runs one call on a target object chosen by kind, so several different deferred actions can share
 * one Runnable type. The target is cast on each run, so its type must match the kind.
 */
package app.ui;

import com.telravan.assistant.odoo.MarvinActivity;
import com.telravan.assistant.odoo.SeguitiActivity;

public final class DispatchRunnable implements Runnable {
    /**
     * Kind 1 shows words on a MarvinActivity, kind 2 invokes a Function0, and kinds 0 and 3 are
     * described below.
     */
    public final int kind;
    public final Object target;

    public DispatchRunnable(Object target, int i) {
        this.kind = i;
        this.target = target;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.kind;
        Object target = this.target;
        switch (i) {
            // Kinds 0 and 3 both run a deferred call (a DispositiviTask capture, a ConfigAction).
            case 0:
                ((kotlin.jvm.functions.Function0) target).invoke();
                return;
            case 1:
                MarvinActivity marvinActivity = (MarvinActivity) target;
                marvinActivity.showWords();
                return;
            case 2:
                ((kotlin.jvm.functions.Function0) target).invoke();
                return;
            case 3:
                ((ConfigAction) target).invoke();
                return;
            // Every kind outside 0–3, including negatives, reloads a SeguitiActivity.
            default:
                SeguitiActivity seguitiActivity = (SeguitiActivity) target;
                seguitiActivity.loadContent();
                return;
        }
    }
}
