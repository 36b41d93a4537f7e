/*
 * Runs one of two deferred jobs chosen by kind. Kind 0 reads the configuration form of
 * ConfigActivity, saves the endpoint, API key, model and persona to AgentPrefs, stores the three
 * media model ids and shows a toast. Every other kind exchanges an OAuth authorization code for
 * tokens, saves them either to a given connection or to shared keys, clears the one-time OAuth
 * values and reports the outcome on OAuthRedirectActivity. The caller must fill the eight slots
 * with the types its kind expects, or the casts in invoke throw ClassCastException.
 */
package app.ui;

import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.widget.EditText;


import com.telravan.assistant.odoo.ConfigActivity;
import com.telravan.assistant.odoo.OAuthRedirectActivity;

import org.json.JSONObject;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.text.StringsKt;

/**
 * The eight slots are untyped and positional; their meaning depends entirely on kind.
 */
public final class DeferredAction implements Function0 {
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;
    public final Object fifth;
    public final Object sixth;
    /**
     * KeyEvent.Callback is a supertype of both View and Activity, so this slot can hold an
     * EditText for kind 0 or the redirect activity otherwise.
     */
    public final KeyEvent.Callback seventh;
    public final Object eighth;

    /**
     * The kind comes last, after the eight slots.
     */
    public DeferredAction(Object first, Object second, Object third, Object fourth, Object fifth, Object sixth, KeyEvent.Callback seventh, Object eighth, int i) {
        this.kind = i;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.fifth = fifth;
        this.sixth = sixth;
        this.seventh = seventh;
        this.eighth = eighth;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        int i = this.kind;
        Object eighth = this.eighth;
        KeyEvent.Callback seventh = this.seventh;
        Object sixth = this.sixth;
        Object fifth = this.fifth;
        Object fourth = this.fourth;
        Object third = this.third;
        Object second = this.second;
        Object first = this.first;
        Object unit = Unit.INSTANCE;
        switch (i) {
            // Slots one to eight: the activity, then the endpoint, API key, model, persona, audio,
            // image and video inputs.
            case 0:
                ConfigActivity configActivity = (ConfigActivity) first;
                EditText endpointInput = (EditText) second;
                EditText apiKeyInput = (EditText) third;
                EditText modelInput = (EditText) fourth;
                EditText personaInput = (EditText) fifth;
                EditText audioInput = (EditText) sixth;
                EditText imageInput = (EditText) seventh;
                EditText videoInput = (EditText) eighth;
                AgentPrefs prefs = configActivity.getPrefs();
                // Each text field is trimmed. The endpoint also loses every trailing slash, so
                // "host/api//" is saved as "host/api".
                String endpoint = StringsKt.trim(endpointInput.getText().toString()).toString();
                // getClass() here only forces a NullPointerException if getPrefs returned null;
                // the result is discarded.
                prefs.getClass();
                Intrinsics.checkNotNullParameter(endpoint, "v");
                // Each value is written through its own editor and apply, so the four saves are
                // separate writes.
                prefs.prefs.edit().putString("chat_endpoint", StringsKt.trimEnd(endpoint, new char[] {'/'})).apply();
                AgentPrefs prefs2 = configActivity.getPrefs();
                String apiKey = StringsKt.trim(apiKeyInput.getText().toString()).toString();
                prefs2.getClass();
                Intrinsics.checkNotNullParameter(apiKey, "v");
                prefs2.prefs.edit().putString("chat_api_key", apiKey).apply();
                AgentPrefs prefs3 = configActivity.getPrefs();
                String model = StringsKt.trim(modelInput.getText().toString()).toString();
                prefs3.getClass();
                Intrinsics.checkNotNullParameter(model, "v");
                prefs3.prefs.edit().putString("chat_model", model).apply();
                AgentPrefs prefs4 = configActivity.getPrefs();
                String persona = StringsKt.trim(personaInput.getText().toString()).toString();
                prefs4.getClass();
                Intrinsics.checkNotNullParameter(persona, "v");
                prefs4.prefs.edit().putString("chat_persona", persona).apply();
                // The media model ids are passed exactly as typed, without the trim applied to the
                // four fields above.
                AssistantHelpers.saveModelId(configActivity, ContentType.AUDIO, audioInput.getText().toString());
                AssistantHelpers.saveModelId(configActivity, ContentType.IMMAGINI, imageInput.getText().toString());
                AssistantHelpers.saveModelId(configActivity, ContentType.VIDEO, videoInput.getText().toString());
                AssistantToolsKt.showToast(configActivity, "Salvato");
                return unit;
            // Slots one to five are strings passed in order to exchangeAuthCode. The sixth is an
            // optional Connection, the seventh the redirect activity, and the eighth AgentPrefs.
            default:
                String firstArg = (String) first;
                String secondArg = (String) second;
                String thirdArg = (String) third;
                String fourthArg = (String) fourth;
                String fifthArg = (String) fifth;
                Connection connection = (Connection) sixth;
                OAuthRedirectActivity oAuthRedirectActivity = (OAuthRedirectActivity) seventh;
                SharedPreferences sharedPreferences = ((AgentPrefs) eighth).prefs;
                try {
                    JSONObject response = AssistantHelpers.exchangeAuthCode(firstArg, secondArg, thirdArg, fourthArg, fifthArg);
                    // optString returns an empty string when a key is missing, so the empty checks
                    // below cover an absent token.
                    String accessToken = response.optString("access_token");
                    String refreshToken = response.optString("refresh_token");
                    // Without a connection the tokens go to the shared keys. An empty token is
                    // written there too.
                    if (connection == null) {
                        sharedPreferences.edit().putString("mcp_token", accessToken).apply();
                        sharedPreferences.edit().putString("mcp_refresh", refreshToken).apply();
                    } else if (!Intrinsics.areEqual(accessToken, "")) {
                        String refresh = connection.mcpRefresh;
                        // The connection's existing refresh token is kept when the server returns
                        // none.
                        if (refreshToken.length() != 0) {
                            refresh = refreshToken;
                        }
                        // A copy of the connection that carries the new tokens is passed to
                        // upsertConnection.
                        Connection copy = Connection.copy(connection, null, null, null, accessToken, refresh, null, null, null, null, null, 0, 0L, null, 49103);
                        AssistantHelpers.upsertConnection(oAuthRedirectActivity, copy);
                    }
                    // These values are cleared after every exchange that returns, with or without
                    // a token. An exception jumps to the catch block and leaves them in place.
                    sharedPreferences.edit().putString("oauth_state", "").apply();
                    sharedPreferences.edit().putString("pkce_verifier", "").apply();
                    String message;
                    if (Intrinsics.areEqual(accessToken, "")) {
                        message = "Il server non ha dato un token";
                    } else {
                        String name;
                        // A fixed default name is used when there is no connection or it has no
                        // name.
                        if (connection == null || (name = connection.name) == null) {
                            name = "Lumora";
                        }
                        message = "Collegato a " + name + ": strumenti attivi";
                    }
                    // showError is used for both outcomes, including the success message.
                    oAuthRedirectActivity.showError(message);
                } catch (Exception e) {
                    oAuthRedirectActivity.showError("Scambio token fallito: " + e.getMessage());
                }
                return unit;
        }
    }
}
