/*
 * One click handler for the setup screen's buttons, with the action code given at construction
 * choosing the behaviour. The actions pair the phone, save the server address, start or stop the
 * agent and its services, unpair by clearing every stored preference, or open other screens. Most
 * actions read views and the preference store straight from OdooSetupActivity. They must run only
 * after the activity has assigned those fields, otherwise the access throws naming the missing
 * property.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.telravan.assistant.odoo.BachecaActivity;
import com.telravan.assistant.odoo.ChatBubbleService;
import com.telravan.assistant.odoo.ConfigActivity;
import com.telravan.assistant.odoo.OdooAgentService;
import com.telravan.assistant.odoo.OdooSetupActivity;
import com.telravan.assistant.odoo.WakeWordService;

import kotlin.jvm.internal.Intrinsics;
import kotlin.concurrent.ThreadsKt;
import kotlin.text.StringsKt;

public final class SetupClickListener implements View.OnClickListener {
    /**
     * Action codes: 0 pairs, 1 saves the address, 2 starts the agent, 3 opens app settings, 4
     * stops the agent, 5 unpairs and 6 opens ConfigActivity. Any other value brings
     * BachecaActivity forward.
     */
    public final int action;
    public final OdooSetupActivity activity;

    public SetupClickListener(OdooSetupActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        switch (this.action) {
            case 0: {
                OdooSetupActivity activity = this.activity;
                EditText editText = activity.urlInput;
                // A null field means the activity never assigned it. The call throws with the
                // property name, so the throw null after it is never reached.
                if (editText == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("indirizzo");
                    throw null;
                }
                String url = editText.getText().toString().trim();
                EditText editText2 = activity.codeInput;
                if (editText2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("codice");
                    throw null;
                }
                String code = editText2.getText().toString().trim();
                // Both fields must be non-empty after trimming. The address must also start with
                // "http", checked case-sensitively, so an address typed without a scheme is
                // rejected before anything is stored.
                if (url.length() == 0 || code.length() == 0) {
                    activity.showToast("Servono indirizzo e codice");
                    return;
                } else if (!StringsKt.startsWith(url, "http", false)) {
                    activity.showToast("L'indirizzo deve iniziare con http");
                    return;
                } else {
                    AgentPrefs store = activity.store;
                    if (store == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("store");
                        throw null;
                    }
                    String str = url;
                    // The address is stored with every trailing slash removed; for example, a
                    // value ending in "//" loses both before pairing starts.
                    store.prefs.edit().putString("base_url", StringsKt.trimEnd(str, new char[] {'/'})).apply();
                    TextView textView = activity.statusView;
                    if (textView == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("stato");
                        throw null;
                    }
                    textView.setText("Accoppiamento in corso…");
                    // Pairing runs on a newly started non-daemon thread so the click handler
                    // returns at once. ActionTask2 receives the activity and the trimmed code.
                    ThreadsKt.thread(true, false, null, null, -1, new ActionTask2(activity, 21, code));
                    return;
                }
            }
            case 1: {
                OdooSetupActivity activity2 = this.activity;
                EditText editText3 = activity2.urlInput;
                if (editText3 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("indirizzo");
                    throw null;
                }
                String url = StringsKt.trimEnd(editText3.getText().toString().trim(), new char[] {'/'});
                if (url.length() == 0) {
                    activity2.showToast("Scrivi prima l'indirizzo");
                    return;
                } else if (!StringsKt.startsWith(url, "https://", false) && !StringsKt.startsWith(url, "http://", false)) {
                    activity2.showToast("L'indirizzo deve iniziare con https://");
                    return;
                } else {
                    AgentPrefs store2 = activity2.store;
                    if (store2 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("store");
                        throw null;
                    }
                    String str2 = url;
                    store2.prefs.edit().putString("base_url", StringsKt.trimEnd(str2, new char[] {'/'})).apply();
                    TextView textView2 = activity2.urlInput;
                    if (textView2 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("indirizzo");
                        throw null;
                    }
                    textView2.setText(str2);
                    activity2.updateStatus();
                    activity2.showToast("Indirizzo salvato");
                    return;
                }
            }
            case 2: {
                OdooSetupActivity activity3 = this.activity;
                AgentPrefs store3 = activity3.store;
                if (store3 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("store");
                    throw null;
                }
                // Starting requires a paired store. The "attivo" flag is saved before any service
                // is started.
                if (!store3.isConfigured()) {
                    activity3.showToast("Prima accoppia il telefono");
                    return;
                } else {
                    AgentPrefs store4 = activity3.store;
                    if (store4 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("store");
                        throw null;
                    }
                    store4.prefs.edit().putBoolean("attivo", true).apply();
                    // Microphone permission is requested only when allNames returns at least one
                    // entry and the permission is not yet granted. The request is asynchronous, so
                    // the services below start regardless of the user's answer.
                    if (!AssistantHelpers.allNames(activity3).isEmpty() && activity3.checkSelfPermission("android.permission.RECORD_AUDIO") != 0) {
                        activity3.requestPermissions(new String[]{"android.permission.RECORD_AUDIO"}, 91);
                    }
                    // The bubble service starts only when overlay permission is held; without it,
                    // the agent and wake-word services still start.
                    if (Settings.canDrawOverlays(activity3)) {
                        AssistantHelpers.startBubbleService(activity3);
                    }
                    activity3.startForegroundService(new Intent(activity3, OdooAgentService.class));
                    AssistantToolsKt.startWakeWordService(activity3);
                    activity3.requestIgnoreBatteryOptimizations();
                    activity3.updateStatus();
                    StringBuilder sb = new StringBuilder();
                    sb.append("Agente avviato");
                    // The toast gains a warning when the "ascolto_spento" flag in the
                    // "soway_deposito" preferences is true, because the wake word cannot be heard
                    // then.
                    sb.append(activity3.getSharedPreferences("soway_deposito", 0).getBoolean("ascolto_spento", false) ? ", ma il microfono e' spento: non sente la parola di sveglia" : "");
                    activity3.showToast(sb.toString());
                    return;
                }
            }
            case 3: {
                OdooSetupActivity activity4 = this.activity;
                activity4.openAppSettings();
                return;
            }
            case 4: {
                OdooSetupActivity activity5 = this.activity;
                AgentPrefs store5 = activity5.store;
                if (store5 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("store");
                    throw null;
                }
                // Stopping clears only the "attivo" flag and leaves the pairing data, so the agent
                // can be started again without re-pairing.
                store5.prefs.edit().putBoolean("attivo", false).apply();
                activity5.stopService(new Intent(activity5, OdooAgentService.class));
                AssistantToolsKt.stopWakeWordService(activity5);
                activity5.updateStatus();
                activity5.showToast("Agente fermato");
                return;
            }
            case 5: {
                OdooSetupActivity activity6 = this.activity;
                // Unpairing stops both services first, then clears every key in the store,
                // including the address and "attivo", and finally empties both input fields.
                activity6.stopService(new Intent(activity6, OdooAgentService.class));
                AssistantToolsKt.stopWakeWordService(activity6);
                AgentPrefs store6 = activity6.store;
                if (store6 != null) {
                    store6.prefs.edit().clear().apply();
                    TextView textView3 = activity6.urlInput;
                    if (textView3 != null) {
                        textView3.setText("");
                        TextView textView4 = activity6.codeInput;
                        if (textView4 != null) {
                            textView4.setText("");
                            activity6.updateStatus();
                            activity6.showToast("Scollegato");
                            return;
                        }
                        Intrinsics.throwUninitializedPropertyAccessException("codice");
                        throw null;
                    }
                    Intrinsics.throwUninitializedPropertyAccessException("indirizzo");
                    throw null;
                }
                Intrinsics.throwUninitializedPropertyAccessException("store");
                throw null;
            }
            case 6: {
                Context context = this.activity;
                context.startActivity(new Intent(context, ConfigActivity.class));
                return;
            }
            default: {
                OdooSetupActivity activity7 = this.activity;
                // SINGLE_TOP with REORDER_TO_FRONT brings an existing BachecaActivity forward
                // instead of stacking a new copy, and overridePendingTransition(0, 0) removes the
                // transition animation.
                activity7.startActivity(new Intent(activity7, BachecaActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                activity7.overridePendingTransition(0, 0);
                return;
            }
        }
    }
}
