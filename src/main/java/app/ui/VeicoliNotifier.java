/*
 * Shows one of two fixed toasts on the activity. Mode 0 says the reading stays on the phone
 * because there is no connection; any other mode says it is being saved.
 */
package app.ui;

import com.telravan.assistant.odoo.VeicoliActivity;

public final class VeicoliNotifier implements Runnable {

    public final int mode;
    public final VeicoliActivity activity;

    public VeicoliNotifier(VeicoliActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        VeicoliActivity activity = this.activity;
        switch (this.mode) {
            case 0:
                activity.showToast("Letta, ma non sei collegato: resta sul telefono");
                return;
            default:
                activity.showToast("Letta. La salvo nel gestionale…");
                return;
        }
    }
}
