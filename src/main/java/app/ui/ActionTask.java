package app.ui;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.telravan.assistant.odoo.AccessoActivity;
import com.telravan.assistant.odoo.BachecaActivity;
import com.telravan.assistant.odoo.CentralinoActivity;
import com.telravan.assistant.odoo.ChatPersonaActivity;
import com.telravan.assistant.odoo.OdooAgentService;
import com.telravan.assistant.odoo.SeguitiActivity;
import com.telravan.assistant.odoo.SocialActivity;
import com.telravan.assistant.odoo.TastiCuffieService;

import app.agent.AgentManager;
import app.dispatch.DispatchTask;
import app.runner.TaskRunner;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function0;
import kotlin.text.StringsKt;

/**
 * Background jobs on three objects, chosen by kind; each kind casts first, second and third to
 * its own types.
 */
public final class ActionTask implements Function0 {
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
                // in; without one, the SoWay connection at that address signs in, made new when
                // there is none, so the redirect stores the tokens on it.
                AccessoActivity activity = (AccessoActivity) first;
                Connection connection = (Connection) second;
                String base = (String) third;
                Object result;
                try {
                    for (Connection c : AssistantHelpers.loadConnections(activity)) {
                        if (connection == null && c.type == ConnectionType.SOWAY && c.baseUrl.equals(base)) {
                            connection = c;
                        }
                    }
                    if (connection == null) {
                        connection = new Connection(ConnectionType.SOWAY, AssistantHelpers.siteNameFromUrl(base), base, "", "", "", "", 33_009);
                    }
                    ClientCredentials client = AssistantHelpers.registerClient(base);
                    PkcePair pkce = AssistantHelpers.newPairingSecret();
                    String state = connection.id + "|" + UUID.randomUUID().toString().substring(0, 8);
                    SharedPreferences prefs = activity.getSharedPreferences("odoo_agent", 0);
                    prefs.edit().putString("oauth_client_id", client.clientId)
                            .putString("oauth_client_secret", client.clientSecret)
                            .putString("pkce_verifier", pkce.verifier)
                            .putString("oauth_state", state).apply();
                    AssistantHelpers.upsertConnection(activity, Connection.copy(connection, null, null, null, null, null,
                            client.clientId, client.clientSecret, null, null, null, 0, 0L, null, 65343));
                    result = AssistantHelpers.authorizeUrl(base, client.clientId, pkce.challenge, state);
                } catch (Throwable th) {
                    result = w8.a_2.h(th);
                }
                activity.runOnUiThread(new TaskRunner(result, 23, activity));
                return Unit.INSTANCE;
            }
            case 1: {
                // "Urla" on a board post: the shout, with the optional text, is recorded on SoWay,
                // then the post is published on each active WordPress site with credentials (the
                // sites the dialog named); the outcome is toasted.
                BachecaActivity activity = (BachecaActivity) first;
                JSONObject post = (JSONObject) second;
                String testo = ((EditText) third).getText().toString().trim();
                Object result;
                try {
                    SocialFeed.postSocialAction(activity, "urla", new JSONObject(post.toString()).put("testo", testo));
                    String content = (testo.isEmpty() ? "" : "<p>" + TextUtils.htmlEncode(testo) + "</p>")
                            + "<p><a href=\"" + post.optString("link") + "\">" + TextUtils.htmlEncode(post.optString("titolo")) + "</a> \u2014 "
                            + TextUtils.htmlEncode(post.optString("autore")) + ", " + TextUtils.htmlEncode(post.optString("sito_nome")) + "</p>";
                    int done = 0;
                    StringBuilder missed = new StringBuilder();
                    for (Connection c : AssistantHelpers.loadConnections(activity)) {
                        if (!c.active || c.type != ConnectionType.WORDPRESS || StringsKt.isBlank(c.wpToken)) continue;
                        try {
                            SowayUtils.callToolApi(c, "manage-articles-with-user-code", new JSONObject().put("action", "create-post")
                                    .put("title", post.optString("titolo")).put("content", content).put("status", "publish"));
                            done++;
                        } catch (Throwable th) {
                            missed.append(missed.length() == 0 ? "" : ", ").append(c.name);
                        }
                    }
                    result = "Urlato su SoWay" + (done == 0 ? "" : done == 1 ? " e su 1 sito" : " e su " + done + " siti")
                            + (missed.length() == 0 ? "." : "; non riesco su " + missed + ".");
                } catch (Throwable th) {
                    result = w8.a_2.h(th);
                }
                Throwable error = e9.g_2.a(result);
                if (error != null) {
                    activity.runOnUiThread(new DispatchTask(activity, error, "Non riesco a urlare.", 9));
                } else {
                    String message = (String) result;
                    activity.runOnUiThread(() -> AssistantToolsKt.showToast(activity, message));
                }
                return Unit.INSTANCE;
            }
            case 2: {
                // The comments of a board post, shown in the dialog's list (DispatchTask kind 10),
                // or the reason they can't be read (kind 11).
                BachecaActivity activity = (BachecaActivity) first;
                JSONObject post = (JSONObject) second;
                LinearLayout list = (LinearLayout) third;
                Object result;
                try {
                    result = SocialFeed.loadComments(activity, post);
                } catch (Throwable th) {
                    result = w8.a_2.h(th);
                }
                Throwable error = e9.g_2.a(result);
                activity.runOnUiThread(error == null ? new DispatchTask(list, result, activity, 10)
                        : new DispatchTask(list, activity, error, 11));
                return Unit.INSTANCE;
            }
            case 3: {
                // A photo picked or taken for the switchboard (CentralinoActivity): made ready to
                // send (null when it can't be read), then queued with the typed text (DispatchTask
                // kind 12).
                CentralinoActivity activity = (CentralinoActivity) first;
                String image = SowayUtils.prepareImageForSending(activity, (Uri) second);
                activity.runOnUiThread(new DispatchTask(image, activity, third, 12));
                return Unit.INSTANCE;
            }
            case 11: {
                // What was heard after a headset press goes to the headset's chat, as the other
                // voice paths do: SpeechQueue sends it and speaks the answer.
                SpeechQueue.enqueue((TastiCuffieService) first, ((Chat) second).id, (String) third, null);
                return Unit.INSTANCE;
            }
            case 4: {
                // "Pubblica su ..." on the chat list: publishes this phone's key and address on a
                // worker thread (DispatchTask kind 17), which reports in the TextView first.
                new Thread(new DispatchTask(second, third, first, 17)).start();
                return Unit.INSTANCE;
            }
            case 5: {
                // ChatPersonaActivity.syncMessages, on a worker thread: with a pick-up token from
                // the user's own Odoo (second), the envelopes waiting there for this phone (third,
                // its device id) are fetched ("ricevi"); each is opened with the key of the
                // contact whose device sent it and stored, and those stored are confirmed
                // ("conferma"). ChatPersonaRunnable kind 1 then clears the flag and re-renders.
                ChatPersonaActivity activity = (ChatPersonaActivity) first;
                Connection account = (Connection) second;
                String self = (String) third;
                try {
                    String token = ChatPersonaActivity.requestChatToken(account, self);
                    JSONArray envelopes = token == null ? null
                            : AssistantHelpers.INSTANCE.fetchMessages(account.baseUrl, self, token).optJSONArray("buste");
                    ArrayList<Integer> stored = new ArrayList<>();
                    for (int i = 0; envelopes != null && i < envelopes.length(); i++) {
                        JSONObject envelope = envelopes.getJSONObject(i);
                        for (Persona persona : AssistantHelpers.loadPersonas(activity)) {
                            String payload = persona.deviceId.equals(envelope.optString("mittente_device"))
                                    ? DeviceKeys.decrypt(envelope.optString("busta"), persona.chiavePubblica) : null;
                            if (payload != null) {
                                activity.storeIncomingMessage(persona.id, i, payload);
                                stored.add(envelope.optInt("id"));
                                break;
                            }
                        }
                    }
                    if (!stored.isEmpty()) {
                        AssistantHelpers.INSTANCE.confirmMessages(account.baseUrl, self, token, stored);
                    }
                } catch (Throwable th) {
                    Log.w("ChatChiavi", "non ho potuto ritirare: " + th.getMessage());
                }
                activity.runOnUiThread(new ChatPersonaRunnable(activity, 1));
                return Unit.INSTANCE;
            }
            case 6: {
                // The envelope (second) of ChatPersonaActivity.invia goes to the contact's Odoo
                // ("invia", for the contact's device, from this one); the id it is kept under
                // there is stored on the message (third), so onResume can ask whether it was
                // delivered. UiCallback kind 1 re-renders, or tells why it was not delivered.
                ChatPersonaActivity activity = (ChatPersonaActivity) first;
                Message message = (Message) third;
                Object result;
                try {
                    Persona persona = activity.persona;
                    JSONObject reply = AssistantHelpers.INSTANCE.postOdooAction(persona.odooBase, new JSONObject()
                            .put("action", "invia").put("destinatario_device", persona.deviceId)
                            .put("mittente_device", DeviceKeys.getOrCreateDeviceId(activity)).put("busta", second));
                    int id = reply.optInt("id");
                    if (!reply.optBoolean("ok") || id <= 0) {
                        throw new IllegalStateException(StringsKt.isBlank(reply.optString("errore")) ? "il suo Odoo non l'ha preso" : reply.optString("errore"));
                    }
                    JSONArray messages = new JSONArray();
                    for (Message m : AssistantHelpers.loadPersonaMessages(activity, persona.id)) {
                        // 383 keeps every field but the envelope id.
                        messages.put((m.fromMe && m.id == message.id ? Message.copy(m, id, 383) : m).toJson());
                    }
                    AssistantHelpers.savePersonaChat(activity, "msg|" + persona.id, messages);
                    result = Unit.INSTANCE;
                } catch (Throwable th) {
                    result = w8.a_2.h(th);
                }
                activity.runOnUiThread(new UiCallback(result, 1, activity));
                return Unit.INSTANCE;
            }
            case 9: {
                // The picture of a followed creator on "Chi segui" (UiCallback kind 13), kept in
                // icone/ under the same face key as the reels'; round, like theirs.
                ImageView view = (ImageView) first;
                SeguitiActivity activity = (SeguitiActivity) second;
                ChannelInfo creator = (ChannelInfo) third;
                Bitmap icon = SowayUtils.loadIcon(activity, creator.icon, "volto_" + String.valueOf(creator.icon.hashCode()).replace('-', 'n'));
                if (icon != null) {
                    activity.runOnUiThread(new ImageUpdateTask(view, SowayUtils.circleCrop(icon, 96), 4));
                }
                return Unit.INSTANCE;
            }
            case 10: {
                // SocialActivity.sendRequest: args go to the area's articles tool on its site; the
                // reply, or the failure as text (which the callbacks read as an error), goes to
                // the callback on the UI thread.
                SocialActivity activity = (SocialActivity) first;
                Function1 callback = (Function1) third;
                String reply;
                try {
                    reply = SowayUtils.callToolApi(activity.source, activity.findPostAction(), (JSONObject) second);
                } catch (Throwable th) {
                    reply = "errore: " + (th.getMessage() != null ? th.getMessage() : th);
                }
                String result = reply;
                activity.runOnUiThread(() -> callback.invoke(result));
                return Unit.INSTANCE;
            }
            case 7: {
                // One round of the agent (ViewActionRunner kind 11): asks the paired server for
                // the commands queued for this phone, runs each with the phone's own tools and
                // posts its result. third counts the rounds in a row with nothing to do, which
                // slow the loop down from 5 on; a server that does not answer throws, and the
                // loop waits 30 s.
                OdooAgentService service = (OdooAgentService) second;
                t9.o_2 idle = (t9.o_2) third;
                AgentManager client = new AgentManager(service.odooClient);
                try {
                    ApiResponse reply = AgentManager.post(client, "/poll",
                            new JSONObject().put("device_id", service.odooClient.prefs.getInt("device_id", 0)));
                    if (reply.code < 200 || reply.code >= 300 || reply.body == null) {
                        throw new IllegalStateException(reply.error != null ? reply.error : "HTTP " + reply.code);
                    }
                    JSONArray commands = reply.body.optJSONArray("commands");
                    int count = commands != null ? commands.length() : 0;
                    for (int i = 0; i < count; i++) {
                        JSONObject command = commands.optJSONObject(i);
                        if (command == null) continue;
                        String tool = command.optString("tool");
                        JSONObject args = command.optJSONObject("args");
                        JSONObject result = new JSONObject().put("command_id", command.optInt("id"));
                        try {
                            String text = ToolDispatcher.runTool(service, tool, args != null ? args : new JSONObject());
                            if (text != null) result.put("ok", true).put("result", text);
                            else result.put("ok", false).put("error", "su questo telefono non esiste uno strumento \"" + tool + "\"");
                        } catch (InterruptedException stopped) {
                            // The service is stopping: the loop ends at its next pause.
                            Thread.currentThread().interrupt();
                            return Unit.INSTANCE;
                        } catch (Exception failed) {
                            result.put("ok", false).put("error", failed.getMessage() != null ? failed.getMessage() : failed.toString());
                        }
                        AgentManager.post(client, "/result", result);
                    }
                    idle.a = count > 0 ? 0 : idle.a + 1;
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                return Unit.INSTANCE;
            }
            default:
                return Unit.INSTANCE;
        }
    }
}
