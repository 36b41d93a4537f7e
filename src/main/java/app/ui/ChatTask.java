/*
 * Runs one of twelve no-argument jobs chosen by kind. Most cases do their work, then hand the
 * outcome to the UI thread with runOnUiThread or postMessageTask. The try/catch cases pass any
 * Throwable through w8.a_2.h, so result holds either the value or that wrapped form, and a
 * DispatchTask, TaskRunner or BackgroundTask receives it. Case 3 runs the bubble chat and posts a
 * kind 4 ChatTask that shows the reply. Case 5 appends text to a status view, and case 7 checks
 * form fields before starting a kind 6 job on a new thread.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.view.View;
import android.view.ViewParent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.dispatch.DispatchTask;
import app.runner.TaskRunner;
import app.task.BackgroundTask;

import com.telravan.assistant.odoo.BachecaActivity;
import com.telravan.assistant.odoo.CercaActivity;
import com.telravan.assistant.odoo.ChatBubbleService;
import com.telravan.assistant.odoo.ChatConfigActivity;
import com.telravan.assistant.odoo.ConfigActivity;
import com.telravan.assistant.odoo.ReelActivity;
import com.telravan.assistant.odoo.SitoActivity;
import com.telravan.assistant.odoo.SocialActivity;

import java.io.Serializable;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.collections.EmptyList;
import kotlin.concurrent.ThreadsKt;
import kotlin.text.StringsKt;
import kotlin.collections.CollectionsKt;

public final class ChatTask implements Function0 {

    /**
     * Values 0 to 10 select a case. Any other value reaches the default case, which expects a
     * SitoActivity target.
     */
    public final int kind;
    public final Object target;
    public final Object holder;
    public final Object payload;
    public final Object extra;

    /**
     * Maps arguments to fields in a different order from the Object constructor below: here extra
     * is third and payload is last, so a caller must check which constructor it is calling.
     */
    public ChatTask(int kind, ContextWrapper target, Serializable extra, Object holder, Object payload) {
        this.kind = kind;
        this.target = target;
        this.holder = holder;
        this.payload = payload;
        this.extra = extra;
    }

    @Override
    public final Object invoke() {
        int kind = this.kind;
        LinearLayout linearLayout = null;
        String noReaction = null;
        switch (kind) {
            case 0: {
                BachecaActivity activity = (BachecaActivity) this.target;
                JSONObject params = (JSONObject) this.payload;
                TextView reactionView = (TextView) this.holder;
                TextView commentView = (TextView) this.extra;
                Object result;
                try {
                    // Both requests send the same params. The comment total comes from commenti's
                    // totale and the reaction data from leggi-voto, and a missing number becomes
                    // 0.
                    JSONObject response = SocialFeed.postSocialAction(activity, "commenti", params);
                    JSONObject statistics = SocialFeed.postSocialAction(activity, "leggi-voto", params);
                    String optString = statistics.optString("la_mia_reazione");
                    // A blank la_mia_reazione becomes null, because noReaction is never assigned,
                    // so ChatStatus gets null instead of whitespace.
                    if (StringsKt.isBlank(optString)) {
                        optString = noReaction;
                    }
                    result = new ChatStatus(optString, statistics.optInt("quante_reazioni", 0), response.optInt("totale", 0));
                } catch (Throwable t) {
                    result = w8.a_2.h(t);
                }
                // The two text views are updated only when result is not an e9.f.
                if (!(result instanceof e9.f)) {
                    activity.runOnUiThread(new DispatchTask(reactionView, (ChatStatus) result, commentView, 8));
                }
                return Unit.INSTANCE;
            }
            case 1: {
                BachecaActivity activity = (BachecaActivity) this.target;
                JSONObject params = (JSONObject) this.payload;
                String str = (String) this.holder;
                LinearLayout commentList = (LinearLayout) this.extra;
                Object result;
                try {
                    Intrinsics.checkNotNullParameter(str, "testo");
                    // Copying params through its JSON text keeps testo out of the original object,
                    // which is reused below for the ActionTask.
                    JSONObject response = new JSONObject(params.toString()).put("testo", str);
                    Intrinsics.checkNotNullExpressionValue(response, "put(...)");
                    result = SocialFeed.postSocialAction(activity, "commenta", response);
                } catch (Throwable t) {
                    result = w8.a_2.h(t);
                }
                if (!(result instanceof e9.f)) {
                    // Only when result is not an e9.f does a new thread start ActionTask kind 2
                    // with the original params and the comment list.
                    ThreadsKt.thread(true, false, null, null, -1, new ActionTask((Object) activity, (Object) params, (Object) commentList, 2));
                }
                // Separately from the check above, any non-null Throwable that e9.g_2.a returns
                // for result is reported on the UI thread with a fixed message.
                Throwable exception = e9.g_2.a(result);
                if (exception != null) {
                    activity.runOnUiThread(new DispatchTask(activity, exception, "Non riesco a salvare il commento.", 9));
                }
                return Unit.INSTANCE;
            }
            case 2: {
                CercaActivity activity = (CercaActivity) this.target;
                Connection configBodyBuilder = (Connection) this.holder;
                JSONObject creator = (JSONObject) this.payload;
                String seguace = (String) this.extra;
                Object result;
                try {
                    // optInt gives 0 when id is absent, so a missing or non-positive id throws
                    // before any follow request is sent.
                    int i2 = SowayUtils.currentUser(configBodyBuilder).optInt("id");
                    if (i2 <= 0) {
                        throw new RuntimeException("non riesco a sapere chi sei su questo sito");
                    }
                    int idFromConfig = creator.optInt("id");
                    JSONObject jSONObject = new JSONObject().put("seguace_wp_user_id", i2).put("creatore_wp_user_id", idFromConfig);
                    Intrinsics.checkNotNullExpressionValue(jSONObject, "put(...)");
                    JSONObject response2 = SowayUtils.manageFollow(configBodyBuilder, "verifica", jSONObject);
                    // When verifica reports no segue, the code calls segui and then verifica
                    // again. response2 therefore always comes from a verifica call, and odoo_base
                    // is read from it.
                    if (!response2.optBoolean("segue")) {
                        JSONObject jSONObject2 = new JSONObject().put("creatore_wp_user_id", idFromConfig);
                        Intrinsics.checkNotNullExpressionValue(jSONObject2, "put(...)");
                        JSONObject response3 = SowayUtils.manageFollow(configBodyBuilder, "segui", jSONObject2);
                        if (!response3.optBoolean("ok")) {
                            String message = response3.optString("errore");
                            // A failed segui reports the server's errore text, or a fixed message
                            // when that text is blank.
                            if (StringsKt.isBlank(message)) {
                                message = "non sono riuscito a seguirlo";
                            }
                            throw new RuntimeException(message);
                        }
                        JSONObject jSONObject3 = new JSONObject().put("seguace_wp_user_id", i2).put("creatore_wp_user_id", idFromConfig);
                        Intrinsics.checkNotNullExpressionValue(jSONObject3, "put(...)");
                        response2 = SowayUtils.manageFollow(configBodyBuilder, "verifica", jSONObject3);
                    }
                    String odooBase = response2.optString("odoo_base");
                    Intrinsics.checkNotNullExpressionValue(odooBase, "optString(...)");
                    String trimOdoo = StringsKt.trim(odooBase).toString();
                    // The flow stops here when StringsKt.isBlank accepts the processed odoo_base.
                    if (StringsKt.isBlank(trimOdoo)) {
                        throw new RuntimeException("lo segui, ma non ha ancora detto a quale Odoo bussare.");
                    }
                    String normalizedBase = AssistantHelpers.normalizeBaseUrl(configBodyBuilder.baseUrl);
                    // Queries the directory with the trimmed Odoo base, the normalized site URL,
                    // the creator's id and the current user's id.
                    JSONObject response4 = AssistantHelpers.searchDirectory(trimOdoo, normalizedBase, idFromConfig, i2);
                    JSONArray frequencies = response4.optJSONArray("trovati");
                    // Only the first row of trovati is used. A missing or empty array throws the
                    // exception in the else branch.
                    if (frequencies != null && frequencies.length() != 0) {
                        JSONObject firstRow = frequencies.getJSONObject(0);
                        String randomId = UUID.randomUUID().toString();
                        Intrinsics.checkNotNullExpressionValue(randomId, "toString(...)");
                        // The new id is the first 8 characters of a random UUID; for
                        // 123e4567-e89b-12d3-a456-426614174000 it is 123e4567.
                        String shortId = StringsKt.take(randomId, 8);
                        String name2 = creator.optString("nome");
                        if (StringsKt.isBlank(name2)) {
                            name2 = seguace;
                        }
                        Intrinsics.checkNotNullExpressionValue(name2, "ifBlank(...)");
                        String deviceId = firstRow.optString("device_id");
                        Intrinsics.checkNotNullExpressionValue(deviceId, "optString(...)");
                        String publicKey = firstRow.optString("chiave_pubblica");
                        Intrinsics.checkNotNullExpressionValue(publicKey, "optString(...)");
                        String printedFingerprint = firstRow.optString("impronta");
                        // When the row gives no impronta, a fingerprint is computed locally from
                        // chiave_pubblica.
                        if (StringsKt.isBlank(printedFingerprint)) {
                            printedFingerprint = DeviceKeys.fingerprint(firstRow.optString("chiave_pubblica"));
                        }
                        result = new Persona(shortId, name2, normalizedBase, idFromConfig, trimOdoo, deviceId, publicKey, printedFingerprint);
                    } else {
                        throw new RuntimeException("il suo Odoo non ha ancora righe per lui su questo sito.");
                    }
                } catch (Throwable t2) {
                    result = w8.a_2.h(t2);
                }
                // TaskRunner kind 27 receives either a Persona or the wrapped throwable, because
                // it is posted in both cases.
                activity.runOnUiThread(new TaskRunner(result, 27, activity));
                return Unit.INSTANCE;
            }
            case 3: {
                ChatBubbleService service = (ChatBubbleService) this.target;
                TextView textView = (TextView) this.holder;
                StringBuilder stringBuilder = (StringBuilder) this.payload;
                t9.p_2 ref = (t9.p_2) this.extra;
                String message;
                try {
                    // With no current chat, a fixed prompt becomes the reply and no history is
                    // saved.
                    Chat chat = service.currentChat;
                    if (chat == null) {
                        message = "Nessuna chat pronta: aprine una nell'app.";
                    } else {
                        // A turn with a picture (its content in parts) goes to the image model.
                        JSONObject turn = service.history.optJSONObject(service.history.length() - 1);
                        // With an empty history the index is -1 and optJSONObject returns null, so
                        // the plain chat is kept. Saving below uses chat.id even when asked is the
                        // image-model variant.
                        Chat asked = turn != null && turn.opt("content") instanceof JSONArray ? AssistantHelpers.withImageModel(service, chat) : chat;
                        // History is saved only after runChat returns without an exception.
                        message = ChatAgent.runChat(service, asked, service.history, new ScreenActionCallback(service, 3, textView), null, new ConfigCallback(service, stringBuilder, ref, 0), new ChatRowCallback(0, service, stringBuilder, ref, textView), new ChatCallback(service, 2), null);
                        AssistantHelpers.saveConversation(service, chat.id, service.history);
                    }
                } catch (Exception e) {
                    // Any Exception becomes an "Errore:" reply instead of escaping. A Throwable
                    // that is not an Exception still propagates, and then no reply is posted.
                    message = "Errore: " + e.getMessage();
                }
                // The four-argument constructor always sets kind 4, so the case below shows the
                // reply through postMessageTask.
                service.postMessageTask(new ChatTask(textView, ref, service, message));
                return Unit.INSTANCE;
            }
            case 4: {
                TextView textView2 = (TextView) this.holder;
                t9.p_2 ref2 = (t9.p_2) this.target;
                ChatBubbleService service2 = (ChatBubbleService) this.payload;
                String string = (String) this.extra;
                // The temporary text view is removed only when it exists and its parent is a
                // LinearLayout.
                if (textView2 != null) {
                    ViewParent parent = textView2.getParent();
                    if (parent instanceof LinearLayout) {
                        linearLayout = (LinearLayout) parent;
                    }
                    if (linearLayout != null) {
                        linearLayout.removeView(textView2);
                    }
                }
                // ref2.a may hold a view; case 5 fills such a reference with addExpandableMessage.
                // When it is null, no header is set.
                View view = (View) ref2.a;
                if (view != null) {
                    ChatBubbleService.setHeaderText(view, "Ragionamento");
                }
                Chat chat2 = service2.currentChat;
                String ifNull = chat2 != null ? chat2.name : null;
                // The reply is attributed to the current chat's name, or to Nivora when there is
                // no chat or its name is null.
                if (ifNull == null) {
                    ifNull = "Nivora";
                }
                service2.addMessage(ifNull, string);
                // busy is cleared last, so it is released only after the reply has been added.
                service2.busy = false;
                return Unit.INSTANCE;
            }
            case 5: {
                StringBuilder stringBuilder2 = (StringBuilder) this.target;
                String text = (String) this.payload;
                t9.p_2 ref3 = (t9.p_2) this.holder;
                ChatBubbleService service3 = (ChatBubbleService) this.extra;
                stringBuilder2.append(text);
                // The status view is created on the first call and reused afterwards. Each call
                // shows all the accumulated text, so chunks "Pen" then "sa" show "Pen" and then
                // "Pensa".
                if (ref3.a == null) {
                    ref3.a = service3.addExpandableMessage("Sta ragionando…");
                }
                View statusView = (View) ref3.a;
                if (statusView != null) {
                    service3.updateStatusText(statusView, stringBuilder2.toString());
                }
                return Unit.INSTANCE;
            }
            case 6: {
                ChatConfigActivity activity2 = (ChatConfigActivity) this.target;
                String description = (String) this.payload;
                String token = (String) this.holder;
                EditText editText = (EditText) this.extra;
                Object result;
                try {
                    // The endpoint and token go to fetchModels. DispatchTask kind 14 receives the
                    // result or the wrapped throwable, along with the edit text it fills.
                    result = ModelCatalog.fetchModels(description, token);
                } catch (Throwable t) {
                    result = w8.a_2.h(t);
                }
                activity2.runOnUiThread(new DispatchTask(result, activity2, editText, 14));
                return Unit.INSTANCE;
            }
            case 7: {
                EditText editText2 = (EditText) this.target;
                EditText editText3 = (EditText) this.payload;
                ChatConfigActivity activity3 = (ChatConfigActivity) this.holder;
                EditText editText4 = (EditText) this.extra;
                String shortId = editText2.getText().toString().trim();
                String name = editText3.getText().toString().trim();
                // Only the first field is required; the second may be empty and is still passed
                // on.
                if (shortId.length() == 0) {
                    AssistantToolsKt.showToast(activity3, "Serve almeno l'endpoint");
                    return Unit.INSTANCE;
                }
                AssistantToolsKt.showToast(activity3, "Chiedo la lista…");
                // Starts a new non-daemon thread at once to run a kind 6 ChatTask, so fetchModels
                // runs off the calling thread. The arguments map to target = activity, payload =
                // endpoint, holder = second field's text and extra = the edit text.
                ThreadsKt.thread(true, false, null, null, -1, new ChatTask(activity3, shortId, name, editText4, 6));
                return Unit.INSTANCE;
            }
            case 8: {
                ConfigActivity activity4 = (ConfigActivity) this.target;
                String description = (String) this.payload;
                String token = (String) this.holder;
                EditText editText = (EditText) this.extra;
                Object result;
                try {
                    // Same flow as case 6, but for ConfigActivity, with DispatchTask kind 20
                    // handling the outcome.
                    result = ModelCatalog.fetchModels(description, token);
                } catch (Throwable t) {
                    result = w8.a_2.h(t);
                }
                activity4.runOnUiThread(new DispatchTask(result, activity4, editText, 20));
                return Unit.INSTANCE;
            }
            case 9: {
                Screen screen = (Screen) this.target;
                String screenId = (String) this.payload;
                AreaInfo area = (AreaInfo) this.holder;
                String areaSourceId = area.sourceId;
                Activity activity5 = (Activity) this.extra;
                // Nothing happens when the SOCIAL screen is already showing the same source;
                // otherwise SocialActivity opens for the area's source.
                if (screen != Screen.SOCIAL || !screenId.equals(areaSourceId)) {
                    Intent intent = new Intent(activity5, SocialActivity.class).putExtra("fonte", areaSourceId);
                    // When CollectionsKt.firstOrNull yields null, the part defaults to post.
                    String name = (String) CollectionsKt.firstOrNull((List) area.capabilities);
                    if (name == null) {
                        name = "post";
                    }
                    Intent intent2 = intent.putExtra("parte", name);
                    Intrinsics.checkNotNullExpressionValue(intent2, "putExtra(...)");
                    // Both branches start the activity without a transition animation and finish
                    // the current one. Only a non-SOCIAL screen adds
                    // FLAG_ACTIVITY_REORDER_TO_FRONT, so an existing SocialActivity in the task is
                    // brought forward instead of a new one being stacked.
                    if (screen == Screen.SOCIAL) {
                        activity5.startActivity(intent2);
                        activity5.overridePendingTransition(0, 0);
                        activity5.finish();
                    } else {
                        activity5.startActivity(intent2.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                        activity5.overridePendingTransition(0, 0);
                        activity5.finish();
                    }
                }
                return Unit.INSTANCE;
            }
            case 10: {
                ReelActivity activity6 = (ReelActivity) this.target;
                Clip clip = (Clip) this.payload;
                AlertDialog alertDialog = (AlertDialog) this.holder;
                LinearLayout linearLayout2 = (LinearLayout) this.extra;
                Object result;
                try {
                    // Loads the clip's comments. BackgroundTask kind 6 receives the outcome
                    // together with the dialog and the container to fill.
                    result = SowayUtils.loadComments(activity6, clip);
                } catch (Throwable t) {
                    result = w8.a_2.h(t);
                }
                activity6.runOnUiThread(new BackgroundTask(alertDialog, linearLayout2, (Serializable) result, activity6, 6));
                return Unit.INSTANCE;
            }
            default: {
                SitoActivity activity7 = (SitoActivity) this.target;
                String url = (String) this.payload;
                LinearLayout container = (LinearLayout) this.holder;
                AlertDialog dialog = (AlertDialog) this.extra;
                Object result;
                try {
                    // Builds menu links for the URL; BackgroundTask kind 7 then lays them out in
                    // the container and handles the dialog.
                    result = AssistantHelpers.buildMenuLinks(activity7, url);
                } catch (Throwable t) {
                    result = w8.a_2.h(t);
                }
                List emptyList = EmptyList.INSTANCE;
                // When result is an e9.f, the empty list is passed instead, so the menu builder always
                // gets a List.
                List links = (List) (result instanceof e9.f ? emptyList : result);
                activity7.runOnUiThread(new BackgroundTask(container, links, activity7, dialog, 7));
                return Unit.INSTANCE;
            }
        }
    }

    /**
     * Always sets kind 4; case 3 uses this form to post the finished reply.
     */
    public ChatTask(TextView holder, t9.p_2 target, ChatBubbleService payload, String extra) {
        this.kind = 4;
        this.holder = holder;
        this.target = target;
        this.payload = payload;
        this.extra = extra;
    }

    /**
     * General form, with kind as the last argument; each argument is stored in the field of the
     * same name.
     */
    public ChatTask(Object target, Object payload, Object holder, Object extra, int kind) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
        this.holder = holder;
        this.extra = extra;
    }
}
