package app.ui;

import android.content.DialogInterface;
import android.widget.EditText;

import com.telravan.assistant.odoo.ConnessioniActivity;
import kotlin.text.StringsKt;

/**
 * Dialog click handler of the Connessioni screen. Kind 0 saves a new SoWay or Odoo connection from
 * its address and name and starts its sign-in; kind 1 saves a new name and address for an existing
 * connection.
 */
public final class ConnectionSaveListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final EditText urlField;
    public final ConnessioniActivity activity;
    public final EditText nameField;
    public final ConnectionType type;
    public final Connection existing;

    public ConnectionSaveListener(EditText urlField, ConnessioniActivity activity, EditText nameField, ConnectionType type) {
        this.kind = 0;
        this.urlField = urlField;
        this.activity = activity;
        this.nameField = nameField;
        this.type = type;
        this.existing = null;
    }

    public ConnectionSaveListener(EditText urlField, ConnessioniActivity activity, Connection existing, EditText nameField) {
        this.kind = 1;
        this.urlField = urlField;
        this.activity = activity;
        this.nameField = nameField;
        this.type = existing.type;
        this.existing = existing;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String url = StringsKt.trimEnd(urlField.getText().toString().trim(), new char[] {'/'});
        if (!StringsKt.startsWith(url, "http", false)) {
            AssistantToolsKt.showToast(activity, "L'indirizzo deve iniziare con http");
            return;
        }
        String nameRaw = nameField.getText().toString().trim();
        if (kind == 0) {
            // A blank name falls back to one derived from the address. The new connection has a
            // random id, no credentials yet and every tool on (grantedAccess null).
            String name = StringsKt.isBlank(nameRaw) ? AssistantHelpers.siteNameFromUrl(url) : nameRaw;
            Connection nuova = new Connection(type, name, url, "", "", "", "", 33_009);
            AssistantHelpers.upsertConnection(activity, nuova);
            activity.aggiornaLista();
            activity.accedi(nuova);
            return;
        }
        String name = StringsKt.isBlank(nameRaw) ? existing.name : nameRaw;
        // Credentials hold only for the server that gave them: a new address drops them all, so
        // access has to be done again; otherwise only the name changes.
        boolean moved = !url.equals(existing.baseUrl);
        Connection aggiornata = Connection.copy(existing, null, name, url, "", "", "", "", "", "", "", 0, 0L, null, moved ? 45_058 : 65_522);
        AssistantHelpers.upsertConnection(activity, aggiornata);
        activity.aggiornaLista();
    }
}
