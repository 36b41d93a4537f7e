/*
 * Runs one of the setup activity's optional builders when posted: kind 0 invokes sidebarBuilder,
 * and any other kind invokes headerBuilder. The field is read when run executes, not when the task
 * is created, and a null builder makes the task do nothing.
 */
package app.ui;

import com.telravan.assistant.odoo.OdooSetupActivity;

public final class SetupCallbackTask implements Runnable {
    public final int kind;
    public final OdooSetupActivity activity;

    public SetupCallbackTask(OdooSetupActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.kind;
        OdooSetupActivity odooSetupActivity = this.activity;
        switch (i) {
            case 0:
                SetupAction setupAction = odooSetupActivity.sidebarBuilder;
                if (setupAction != null) {
                    setupAction.invoke();
                    return;
                }
                return;
            default:
                SetupAction setupAction2 = odooSetupActivity.headerBuilder;
                if (setupAction2 != null) {
                    setupAction2.invoke();
                    return;
                }
                return;
        }
    }
}
