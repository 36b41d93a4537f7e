/*
 * Carries out one entry of the setup screen's menu when invoked, using the index fixed at
 * construction. Indices 0, 1, 2 and 7 act in place: 0 runs pending syncs, 1 toggles listening for
 * all chats, and 2 and 7 flip display flags and then rebuild the sidebar. The other indices open
 * screens, and any index outside 0 to 9 opens RubricaActivity. Every path returns Unit.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.telravan.assistant.odoo.AccessoriActivity;
import com.telravan.assistant.odoo.CaseActivity;
import com.telravan.assistant.odoo.ChatListActivity;
import com.telravan.assistant.odoo.ConnessioniActivity;
import com.telravan.assistant.odoo.DispositiviActivity;
import com.telravan.assistant.odoo.OdooSetupActivity;
import com.telravan.assistant.odoo.RubricaActivity;
import com.telravan.assistant.odoo.VeicoliActivity;
import com.telravan.assistant.odoo.WakeWordService;

import results.Failures;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class OdooNavigationAction implements Function0 {

    public final int index;
    public final OdooSetupActivity activity;

    public OdooNavigationAction(OdooSetupActivity activity, int index) {
        this.index = index;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        switch (this.index) {
            case 0: { // Pending syncs
                OdooSetupActivity activity = this.activity;
                Object runPendingSyncs;
                try {
                    // An exception from the sync run is wrapped as a failure object and then
                    // treated as zero synced items, so a failed run behaves like one that synced
                    // nothing.
                    runPendingSyncs = AssistantToolsKt.runPendingSyncs(activity);
                } catch (Throwable e) {
                    runPendingSyncs = Failures.createFailure(e);
                }
                Object zero = 0;
                if (runPendingSyncs instanceof core.Failure) {
                    runPendingSyncs = zero;
                }
                // The follow-up task is posted to the UI thread only when at least one item was
                // synced. A result of zero or a failure does nothing more.
                if (((Number) runPendingSyncs).intValue() > 0) {
                    activity.runOnUiThread(new SetupCallbackTask(activity, 0));
                }
                return Unit.INSTANCE;
            }
            case 1: { // Toggle listening
                OdooSetupActivity activity = this.activity;
                // The stored flag records that listening is off, and its previous value decides
                // the direction. For example, if it was false, listening was on, so the flag
                // becomes true and both the listener and the service are stopped.
                boolean listeningOff = activity.getSharedPreferences("soway_deposito", 0).getBoolean("ascolto_spento", false);
                activity.getSharedPreferences("soway_deposito", 0).edit().putBoolean("ascolto_spento", !listeningOff).apply();
                if (!listeningOff) {
                    WakeWordListener.stop();
                    AssistantToolsKt.stopWakeWordService(activity);
                } else {
                    // When listening is turned back on, the service starts before the listener,
                    // which is the reverse of the stop order.
                    AssistantToolsKt.startWakeWordService(activity);
                    WakeWordListener.start(activity, null);
                }
                // The header is rebuilt so its controls show the new state. If the builder is not
                // set, nothing is redrawn.
                SetupAction setupAction = activity.headerBuilder;
                if (setupAction != null) {
                    setupAction.invoke();
                }
                String string = !listeningOff ? "Microfono spento per tutte le chat" : "Ascolto riacceso";
                activity.showToast(string);
                break;
            }
            case 2: { // Toggle connections
                OdooSetupActivity activity = this.activity;
                // XOR with true flips the flag, and the sidebar builder then redraws from it. A
                // null builder leaves the sidebar as it was.
                activity.connectionsVisible ^= true;
                SetupAction sidebar = activity.sidebarBuilder;
                if (sidebar != null) {
                    sidebar.invoke();
                }
                return Unit.INSTANCE;
            }
            case 3: { // Veicoli
                Context veicoli = this.activity;
                Intent intent = new Intent(veicoli, VeicoliActivity.class);
                veicoli.startActivity(intent);
                break;
            }
            case 4: { // Accessories
                Context accessori = this.activity;
                accessori.startActivity(new Intent(accessori, AccessoriActivity.class));
                break;
            }
            case 5: { // Connections
                Context connessioni = this.activity;
                connessioni.startActivity(new Intent(connessioni, ConnessioniActivity.class));
                break;
            }
            case 6: { // chats list
                Context chats = this.activity;
                chats.startActivity(new Intent(chats, ChatListActivity.class));
                break;
            }
            // Works like index 2 but flips the expanded flag, and it also redraws only through the
            // sidebar builder.
            case 7: { // Toggle expanded
                OdooSetupActivity odooSetupActivity = this.activity;
                odooSetupActivity.expanded ^= true;
                SetupAction sidebar = odooSetupActivity.sidebarBuilder;
                if (sidebar != null) {
                    sidebar.invoke();
                }
                return Unit.INSTANCE;
            }
            case 8: { // Cases
                Context cases = this.activity;
                cases.startActivity(new Intent(cases, CaseActivity.class));
                break;
            }
            case 9: { // Devices
                Context devices = this.activity;
                devices.startActivity(new Intent(devices, DispositiviActivity.class));
                break;
            }
            // Catches every index not listed above, including negative ones and any above 9.
            default: { // RubricaActivity
                Context rubrica = this.activity;
                rubrica.startActivity(new Intent(rubrica, RubricaActivity.class));
                break;
            }
        }
        return Unit.INSTANCE;
    }
}
