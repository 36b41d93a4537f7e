/*
 * Reports the outcome of a VeicoliActivity operation with a toast, the outcome being the
 * Serializable given at construction. A value that is not an e9.f counts as success: it shows a
 * confirmation and reloads the vehicles. When e9.g_2.a yields a non-null Throwable, kind 0 shows a
 * fixed warning and every other kind shows the error's message.
 */
package app.ui;

import com.telravan.assistant.odoo.VeicoliActivity;

import java.io.Serializable;
import kotlin.text.StringsKt;

public final class StatusResultRunnable implements Runnable {
    public final int kind;
    public final Serializable result;
    public final VeicoliActivity activity;

    public StatusResultRunnable(Serializable serializable, VeicoliActivity veicoliActivity, int i) {
        this.kind = i;
        this.result = serializable;
        this.activity = veicoliActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.kind;
        VeicoliActivity veicoliActivity = this.activity;
        Serializable serializable = this.result;
        switch (i) {
            case 0:
                if (!(serializable instanceof e9.f)) {
                    veicoliActivity.showToast("Salvata");
                    veicoliActivity.loadVehicles();
                }
                // Checked separately from the success branch above, so both toasts would appear if
                // both conditions held for the same value.
                if (e9.g_2.a(serializable) != null) {
                    veicoliActivity.showToast("Letta, ma non salvata: resta sul telefono");
                }
                return;
            default:
                String str = "";
                if (!(serializable instanceof e9.f)) {
                    veicoliActivity.showToast("Adattatore collegato");
                    veicoliActivity.loadVehicles();
                }
                Throwable error = e9.g_2.a(serializable);
                if (error != null) {
                    String message = error.getMessage();
                    if (message != null) {
                        str = message;
                    }
                    // The message is cut to at most 120 characters. A null message leaves only the
                    // fixed prefix, "Non ci sono riuscito: ".
                    veicoliActivity.showToast("Non ci sono riuscito: ".concat(StringsKt.take(str, 120)));
                }
                return;
        }
    }
}
