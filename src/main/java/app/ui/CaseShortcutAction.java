/*
 * Runs one of four actions for a button on the case screen, chosen by kind. Kinds 0 and 1 open
 * PortaleActivity for the connection, differing only in the "dove" extra. Kind 2 and every other
 * value look for an existing chat whose persona contains a voice-assistant keyword. If one exists,
 * a toast names it; otherwise a dialog asks for confirmation before creating one. It is a Kotlin
 * Function0, and invoke() returns Unit on every branch.
 */
package app.ui;

import android.content.Intent;

import com.telravan.assistant.odoo.CaseActivity;
import com.telravan.assistant.odoo.PortaleActivity;

import java.util.Iterator;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.text.StringsKt;

/**
 * Azioni dei tasti della schermata case: portale o chat per gli assistenti vocali.
 */
public final class CaseShortcutAction implements Function0 {
    public final int kind;
    public final CaseActivity activity;
    public final Connection source;

    @Override
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        CaseActivity caseActivity = this.activity;
        Connection connection = this.source;
        // kind is fixed at construction and its range is never checked, so every value above 2
        // falls into the default branch.
        switch (this.kind) {
            case 0:
                // "fonte" carries the connection id so the portal screen knows which source to
                // use; case 1 differs only in the "dove" value.
                caseActivity.startActivity(new Intent(caseActivity, PortaleActivity.class).putExtra("fonte", connection.id).putExtra("dove", "casa"));
                return unit;
            case 1:
                caseActivity.startActivity(new Intent(caseActivity, PortaleActivity.class).putExtra("fonte", connection.id)
                        .putExtra("dove", "casa-backend"));
                return unit;
            case 2: {
                Chat existing = null;
                // Only the first chat whose persona contains the keyword matters, and the match is
                // case-sensitive because ignoreCase is false.
                Iterator iterator = AssistantHelpers.loadChats(caseActivity).iterator();
                while (iterator.hasNext()) {
                    Chat chat = (Chat) iterator.next();
                    if (StringsKt.contains(chat.persona, "Google Home", false)) {
                        existing = chat;
                        break;
                    }
                }
                if (existing != null) {
                    caseActivity.showToast("Hai gia' una chat con la parola \"Google Home\": " + existing.name);
                } else {
                    // The dialog creates nothing by itself. Only the positive button runs
                    // CreateChatClickListener, with code 0 here and 1 in the default branch; the
                    // negative button has no listener and just dismisses the dialog.
                    AssistantToolsKt.showStyledDialog(AssistantToolsKt.newAlertBuilder(caseActivity)
                            .setTitle("Hai gia' collegato Google Home?")
                            .setMessage("Questo tasto non collega Google Home: quello si fa dall'app Google Home, cercando \"Brightwave\" fra i servizi e facendo l'accesso col tuo account. Premilo solo DOPO averlo fatto: crea qui una chat che spiega come usarlo.")
                            .setPositiveButton("L'ho gia' fatto, crea la chat", new CreateChatClickListener(caseActivity, connection, 0)).setNegativeButton("Non ancora", null));
                }
                return unit;
            }
            // Same flow as case 2, with a different keyword and listener code 1.
            default: {
                Chat existing = null;
                Iterator iterator = AssistantHelpers.loadChats(caseActivity).iterator();
                while (iterator.hasNext()) {
                    Chat chat = (Chat) iterator.next();
                    if (StringsKt.contains(chat.persona, "Alexa", false)) {
                        existing = chat;
                        break;
                    }
                }
                if (existing != null) {
                    caseActivity.showToast("Hai gia' una chat con la parola \"Alexa\": " + existing.name);
                } else {
                    AssistantToolsKt.showStyledDialog(AssistantToolsKt.newAlertBuilder(caseActivity).setTitle("Hai gia' collegato Alexa?")
                            .setMessage("Questo tasto non collega Alexa: quello si fa dall'app Amazon Alexa, cercando \"Brightwave\" e facendo l'accesso col tuo account. Premilo solo DOPO averlo fatto: crea qui una chat che spiega come usarlo.")
                            .setPositiveButton("L'ho gia' fatto, crea la chat", new CreateChatClickListener(caseActivity, connection, 1)).setNegativeButton("Non ancora", null));
                }
                return unit;
            }
        }
    }

    /**
     * kind selects the branch in invoke(); the activity and connection are shared by all branches.
     */
    public CaseShortcutAction(CaseActivity caseActivity, Connection connection, int kind) {
        this.kind = kind;
        this.activity = caseActivity;
        this.source = connection;
    }
}
