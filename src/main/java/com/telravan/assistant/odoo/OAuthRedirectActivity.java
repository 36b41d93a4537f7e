package com.telravan.assistant.odoo;

import android.app.Activity;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import app.ui.AgentPrefs;
import app.ui.AssistantHelpers;
import app.ui.Connection;
import app.ui.DeferredAction;
import app.ui.UiCallback;
import kotlin.concurrent.ThreadsKt;

/**
 * Where the browser comes back after an OAuth sign-in (the redirect URI): checks the state, then
 * exchanges the code for the tokens off the main thread (DeferredAction kind 1) and tells the
 * outcome through showError.
 */
public final class OAuthRedirectActivity extends Activity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri data = getIntent().getData();
        String code = data != null ? data.getQueryParameter("code") : null;
        String state = data != null ? data.getQueryParameter("state") : null;
        AgentPrefs agentPrefs = new AgentPrefs(this);
        SharedPreferences prefs = agentPrefs.prefs;
        String saved = prefs.getString("oauth_state", "");
        if (code == null || code.isEmpty() || state == null || saved == null || saved.isEmpty() || !state.equals(saved)) {
            String error = data != null ? data.getQueryParameter("error") : null;
            showError("Accesso non riuscito: " + (error != null ? error : "risposta non valida"));
            return;
        }
        // The state is "<connection id>|<random>"; without a connection the legacy keys are used.
        String id = state.substring(0, state.indexOf('|') < 0 ? 0 : state.indexOf('|'));
        Connection connection = id.isEmpty() ? null : AssistantHelpers.findConnectionById(this, id);
        String clientId = connection != null && !connection.clientId.isEmpty() ? connection.clientId : prefs.getString("oauth_client_id", "");
        String clientSecret = connection != null && !connection.clientId.isEmpty() ? connection.clientSecret : prefs.getString("oauth_client_secret", "");
        String base = connection != null ? connection.baseUrl : agentPrefs.getBaseUrl();
        ThreadsKt.thread(true, false, null, null, -1, new DeferredAction(base, clientId, clientSecret, code, prefs.getString("pkce_verifier", ""), connection, this, agentPrefs, 1));
    }

    /** Tells the outcome of the sign-in, then goes back to the agent screen (UiCallback kind 9). */
    public final void showError(String message) {
        runOnUiThread(new UiCallback(this, 9, message));
    }
}
