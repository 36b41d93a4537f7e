package app.ui;

import android.content.SharedPreferences;

import java.util.UUID;

import com.telravan.assistant.odoo.AccessoActivity;

import app.runner.TaskRunner;
import kotlin.Unit;

/**
 * Background jobs on three objects, chosen by kind; each kind casts first, second and third to
 * its own types. Only kind 0 is written so far: the other kinds come with their screens' jobs.
 */
public final class ActionTask implements s9.a_2 {
    public final Object first;
    public final Object second;
    public final Object third;
    public final int kind;

    public ActionTask(Object first, Object second, Object third, int kind) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.kind = kind;
    }

    @Override
    public Object invoke() {
        switch (kind) {
            case 0: {
                // Prepares the sign-in of AccessoActivity to the server at third, as
                // ConnectionAction mode 0 does for a connection: registers the client, makes the
                // PKCE pair, keeps what the redirect needs in "odoo_agent" and hands the authorize
                // URL (or the failure) to TaskRunner kind 23. second is the connection signing
                // in, or null when there is none yet: the redirect then falls back to base_url.
                AccessoActivity activity = (AccessoActivity) first;
                Connection connection = (Connection) second;
                String base = (String) third;
                Object result;
                try {
                    ClientCredentials client = AssistantHelpers.registerClient(base);
                    PkcePair pkce = AssistantHelpers.newPairingSecret();
                    String state = (connection != null ? connection.id : "") + "|" + UUID.randomUUID().toString().substring(0, 8);
                    SharedPreferences prefs = activity.getSharedPreferences("odoo_agent", 0);
                    prefs.edit().putString("oauth_client_id", client.clientId)
                            .putString("oauth_client_secret", client.clientSecret)
                            .putString("pkce_verifier", pkce.verifier)
                            .putString("oauth_state", state).apply();
                    if (connection != null) {
                        AssistantHelpers.upsertConnection(activity, Connection.copy(connection, null, null, null, null, null,
                                client.clientId, client.clientSecret, null, null, null, 0, 0L, null, 65343));
                    } else {
                        prefs.edit().putString("base_url", base).apply();
                    }
                    result = AssistantHelpers.authorizeUrl(base, client.clientId, pkce.challenge, state);
                } catch (Throwable th) {
                    result = w8.a_2.h(th);
                }
                activity.runOnUiThread(new TaskRunner(result, 23, activity));
                return Unit.INSTANCE;
            }
            case 4: {
                // "Pubblica su ..." on the chat list: publishes this phone's key and address on a
                // worker thread (DispatchTask kind 17), which reports in the TextView first.
                new Thread(new app.dispatch.DispatchTask(second, third, first, 17)).start();
                return Unit.INSTANCE;
            }
            default:
                return Unit.INSTANCE;
        }
    }
}
