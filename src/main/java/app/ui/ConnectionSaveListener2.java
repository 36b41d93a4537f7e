/*
 * Saves a connection from dialog input when the dialog button is clicked. It checks that the
 * address starts with "http" and that a token is present, then builds a new connection or updates
 * the one being edited. It stores the result, refreshes the list and starts a background thread
 * with the saved connection. The dialog's fields are captured at construction and read only on
 * click.
 */
package app.ui;

import android.content.DialogInterface;
import android.widget.EditText;

import com.telravan.assistant.odoo.ConnessioniActivity;
import kotlin.concurrent.ThreadsKt;
import kotlin.text.StringsKt;

public final class ConnectionSaveListener2 implements DialogInterface.OnClickListener {
    public final EditText urlField;
    public final EditText tokenField;
    public final ConnessioniActivity activity;
    public final Connection existingConnection;
    public final ConnectionType connectionSource;
    public final EditText nameField;
    public final EditText modelField;
    public final EditText systemPromptField;

    public ConnectionSaveListener2(EditText urlField, EditText tokenField, ConnessioniActivity activity, Connection existingConnection, ConnectionType connectionSource, EditText nameField, EditText modelField, EditText systemPromptField) {
        this.urlField = urlField;
        this.tokenField = tokenField;
        this.activity = activity;
        this.existingConnection = existingConnection;
        this.connectionSource = connectionSource;
        this.nameField = nameField;
        this.modelField = modelField;
        this.systemPromptField = systemPromptField;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String baseUrl = urlField.getText().toString().trim();
        String url = StringsKt.trimEnd(baseUrl, new char[] {'/'});
        String key = tokenField.getText().toString().trim();
        // The prefix check is case-sensitive, and "http" also admits "https". A failed check only
        // shows a toast, so nothing is saved.
        if (StringsKt.startsWith(url, "http", false) && key.length() != 0) {
            Connection esistente = existingConnection;
            Connection base = esistente == null
                    ? new Connection(connectionSource, "", "", null, null, null, null, 65_521)
                    : esistente;
            String nameRaw = nameField.getText().toString().trim();
            // A blank name is replaced by one that siteNameFromUrl derives from the URL.
            String name = StringsKt.isBlank(nameRaw) ? AssistantHelpers.siteNameFromUrl(url) : nameRaw;
            String modello = modelField.getText().toString().trim();
            String systemPrompt = systemPromptField.getText().toString().trim();
            // Access already granted is carried over on edit, and a new connection starts with
            // every tool on (null).
            Connection aggiornata = Connection.copy(base, connectionSource, name, url, null, null, null, null, key, modello, systemPrompt, 0, 0L, esistente != null ? esistente.grantedAccess : null, 30_961);
            AssistantHelpers.upsertConnection(activity, aggiornata);
            activity.aggiornaLista();
            // Runs after the list refresh on a newly started non-daemon thread, so the list update
            // does not wait on it.
            ThreadsKt.thread(true, false, null, null, -1, new ConnectionAction(aggiornata, activity, 2));
        } else {
            AssistantToolsKt.showToast(activity, "Servono indirizzo e token");
        }
    }
}
