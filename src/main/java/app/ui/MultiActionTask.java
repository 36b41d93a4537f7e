/*
 * Bundles seven jobs behind one Function0, chosen by kind: model-list fetches for the chat and
 * general config screens, a tool call on the devices screen, building a Persona from a followed
 * user on the people screen, and a generic run-then-post task. Each constructor stores its
 * arguments in the same seven fields in a different order and fixes kind, and invoke() casts the
 * fields back in that order. Kinds 0 and 2 check the endpoint and start a new thread running kind
 * 1 or 3, which fetch the models and post the outcome to the UI thread. Errors travel as Failure
 * values instead of exceptions.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telravan.assistant.odoo.ChatConfigActivity;
import com.telravan.assistant.odoo.ConfigActivity;
import com.telravan.assistant.odoo.DispositiviActivity;
import com.telravan.assistant.odoo.PersoneChatActivity;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

import app.task.BackgroundTask;
import e9.Failure;
import kotlin.Unit;
import u1.UiRunnable;
import w8.ErrorLogger;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function0;
import kotlin.concurrent.ThreadsKt;
import kotlin.text.StringsKt;

/**
 * Lavori delle schermate di configurazione, dispositivi e persone;
 * kind sceglie quale, i campi cambiano significato a seconda del lavoro.
 */
public final class MultiActionTask implements Function0 {
    /**
     * The meaning of each field depends on kind; read the constructor that sets a kind before
     * changing a cast in invoke().
     */
    public final KeyEvent.Callback host;
    public final Object callback;
    public final Object text;
    public final Object extra;
    public final Object activity;
    public final Object listener;
    public final int kind;

    /**
     * Generic job (kind 6): callback produces a String, and the two strings and two functions pass
     * through unchanged to ActionRunnable2.
     */
    public MultiActionTask(Activity activity, kotlin.jvm.functions.Function0 callback, String text, String extra, kotlin.jvm.functions.Function2 function1, kotlin.jvm.functions.Function2 function2) {
        host = activity;
        this.callback = callback;
        this.text = text;
        this.extra = extra;
        this.activity = function1;
        this.listener = function2;
        this.kind = 6;
    }

    @Override
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        switch (this.kind) {
            // Handles kind 6 and any kind that has no case of its own.
            default: {
                Activity screen = (Activity) host;
                kotlin.jvm.functions.Function0 task = (kotlin.jvm.functions.Function0) this.callback;
                String first = (String) this.text;
                String second = (String) this.extra;
                Object function1 = this.activity;
                Object function2 = this.listener;
                Object result;
                try {
                    // A non-String result makes the cast throw, and that is caught like any other
                    // error, so result is either a String or a Failure.
                    result = (String) task.invoke();
                } catch (Throwable throwable) {
                    result = ErrorLogger.createFailure(throwable);
                }
                // The outcome is posted to the UI thread together with the screen, both strings
                // and both functions, with code 2.
                screen.runOnUiThread(new ActionRunnable2(result, screen, first, second, function1, function2, 2));
                return unit;
            }
            // Kind 5 finds the account named by username, makes sure the current user follows it,
            // and builds a Persona from that account's first directory entry. Every failed check
            // throws, so the whole attempt ends as one Failure.
            case 5: {
                PersoneChatActivity screen = (PersoneChatActivity) this.callback;
                Connection connection = (Connection) this.extra;
                String username = (String) this.text;
                EditText nameField = (EditText) host;
                TextView view = (TextView) this.activity;
                AlertDialog dialog = (AlertDialog) this.listener;
                String note = nameField.getText().toString().trim();
                Object object3;
                try {
                    JSONObject pair = SowayUtils.currentUser(connection);
                    String site = connection.name;
                    int myId = pair.optInt("id");
                    // optInt gives 0 for a missing id, so 0 or less means the site did not
                    // identify the current user.
                    if (myId <= 0) {
                        throw new RuntimeException("non riesco a sapere chi sei su questo sito");
                    }
                    Integer creatoreId = SowayUtils.findUserId(connection, username);
                    if (creatoreId == null) {
                        throw new RuntimeException("nessuno con questo nome utente su " + site + ".");
                    }
                    int creatore = creatoreId.intValue();
                    JSONObject check = new JSONObject().put("seguace_wp_user_id", myId).put("creatore_wp_user_id", creatore);
                    Intrinsics.checkNotNullExpressionValue(check, "put(...)");
                    // The follow state is checked first. Only when "segue" is false does the code
                    // follow and then check again, and that second check must confirm or the
                    // attempt fails.
                    JSONObject reply = SowayUtils.manageFollow(connection, "verifica", check);
                    if (!reply.optBoolean("ok")) {
                        String error = reply.optString("errore");
                        throw new RuntimeException(StringsKt.isBlank(error) ? "il sito non ha risposto" : error);
                    }
                    if (!reply.optBoolean("segue")) {
                        JSONObject follow = new JSONObject().put("creatore_wp_user_id", creatore);
                        Intrinsics.checkNotNullExpressionValue(follow, "put(...)");
                        JSONObject followReply = SowayUtils.manageFollow(connection, "segui", follow);
                        if (!followReply.optBoolean("ok")) {
                            String error = followReply.optString("errore");
                            throw new RuntimeException(StringsKt.isBlank(error) ? "non sono riuscito a seguirlo" : error);
                        }
                        JSONObject recheck = new JSONObject().put("seguace_wp_user_id", myId).put("creatore_wp_user_id", creatore);
                        Intrinsics.checkNotNullExpressionValue(recheck, "put(...)");
                        reply = SowayUtils.manageFollow(connection, "verifica", recheck);
                        if (!reply.optBoolean("segue")) {
                            throw new RuntimeException("seguito, ma il sito non lo conferma ancora: riprova fra un attimo.");
                        }
                    }
                    // odoo_base comes from whichever verification reply came last, so after a new
                    // follow it is read from the recheck.
                    String creatoreOdoo = reply.optString("odoo_base");
                    Intrinsics.checkNotNullExpressionValue(creatoreOdoo, "optString(...)");
                    String trusted = StringsKt.trim(creatoreOdoo).toString();
                    if (StringsKt.isBlank(trusted)) {
                        throw new RuntimeException("lo segui, ma non ha ancora detto a quale Odoo bussare (deve pubblicare la sua chiave).");
                    }
                    String baseUrl = AssistantHelpers.normalizeBaseUrl(connection.baseUrl);
                    // Only the first entry of "trovati" is used; an absent or empty array is an
                    // error.
                    JSONArray matches = AssistantHelpers.searchDirectory(trusted, baseUrl, creatore, myId).optJSONArray("trovati");
                    if (matches == null || matches.length() == 0) {
                        throw new RuntimeException("il suo Odoo non ha righe per lui su questo sito.");
                    }
                    JSONObject device = matches.getJSONObject(0);
                    String uuid = UUID.randomUUID().toString();
                    Intrinsics.checkNotNullExpressionValue(uuid, "toString(...)");
                    // The Persona id is the first 8 characters of a random UUID, for example
                    // "3f2a9c1e" from "3f2a9c1e-...".
                    String string44 = StringsKt.take(uuid, 8);
                    // With a blank note the title names the account and site, e.g. creatore 42 on
                    // site "Demo" gives "wp#42 su Demo".
                    String title = StringsKt.isBlank(note) ? "wp#" + creatore + " su " + site : note;
                    String string55 = device.optString("device_id");
                    Intrinsics.checkNotNullExpressionValue(string55, "optString(...)");
                    String string77 = device.optString("chiave_pubblica");
                    Intrinsics.checkNotNullExpressionValue(string77, "optString(...)");
                    String string88 = device.optString("impronta");
                    // When the directory entry has no fingerprint, it is computed from the public
                    // key.
                    if (StringsKt.isBlank(string88)) {
                        string88 = DeviceKeys.fingerprint(device.optString("chiave_pubblica"));
                    }
                    object3 = new Persona(string44, title, baseUrl, creatore, trusted, string55, string77, string88);
                }
                catch (Throwable e) {
                    object3 = ErrorLogger.createFailure(e);
                }
                // BackgroundTask receives either the Persona or the Failure, along with the dialog
                // and status view to update.
                screen.runOnUiThread(new BackgroundTask(object3, screen, dialog, view));
                return unit;
            }
            // Kind 4 checks the tool name and arguments before starting the call, so bad input
            // only shows a toast and starts no thread.
            case 4: {
                EditText nameField = (EditText) host;
                DispositiviActivity screen = (DispositiviActivity) this.extra;
                LinearLayout layout = (LinearLayout) this.activity;
                TextView view = (TextView) this.listener;
                EditText argsField = (EditText) this.callback;
                Connection connection = (Connection) this.text;
                String toolName = nameField.getText().toString().trim();
                if (toolName.length() == 0) {
                    AssistantToolsKt.showToast(screen, "Scrivi il nome dello strumento");
                    return unit;
                }
                Object object4;
                try {
                    String raw = argsField.getText().toString();
                    // Blank arguments mean an empty object; anything else must parse as a JSON
                    // object, and a parse error becomes a Failure and then null.
                    String json = StringsKt.isBlank(raw) ? "{}" : raw;
                    object4 = new JSONObject(json);
                }
                catch (Throwable throwable) {
                    object4 = ErrorLogger.createFailure(throwable);
                }
                JSONObject object5 = (JSONObject) (object4 instanceof Failure ? null : object4);
                if (object5 == null) {
                    AssistantToolsKt.showToast(screen, "Gli argomenti non sono JSON valido");
                    return unit;
                }
                // The status view shows an ellipsis while DispositiviTask runs.
                view.setText("\u2026");
                // Kotlin thread(start = true, isDaemon = false, no class loader, no name, default
                // priority) starts the call at once on a new non-daemon thread.
                ThreadsKt.thread(true, false, null, null, -1, new DispositiviTask(layout, screen, connection, toolName, object5, view));
                return unit;
            }
            // Kind 3 runs on the thread started by kind 2: it reads the key, fetches the model
            // list for the endpoint and posts the outcome with code 3.
            case 3: {
                Activity screen = (ConfigActivity) this.extra;
                String endpoint = (String) this.text;
                EditText keyField = (EditText) host;
                Function1 onModels = (Function1) this.listener;
                String current = (String) this.activity;
                EditText modelField = (EditText) this.callback;
                Object object6;
                try {
                    // The key is trimmed before use; any error from the fetch becomes a Failure
                    // instead of escaping the thread.
                    object6 = ModelCatalog.fetchModels(endpoint, StringsKt.trim(keyField.getText().toString()).toString());
                } catch (Throwable throwable) {
                    object6 = ErrorLogger.createFailure(throwable);
                }
                screen.runOnUiThread(new UiRunnable(object6, onModels, screen, current, modelField, 3));
                return unit;
            }
            // Kind 2, for the config screen: rejects a blank endpoint, tells the user the list is
            // being fetched and hands the work to kind 3.
            case 2: {
                EditText endpointField = (EditText) host;
                ConfigActivity screen = (ConfigActivity) this.activity;
                EditText keyField = (EditText) this.callback;
                Function1 onModels = (Function1) this.listener;
                String current = (String) this.text;
                EditText modelField = (EditText) this.extra;
                String endpoint = endpointField.getText().toString().trim();
                if (endpoint.length() == 0) {
                    AssistantToolsKt.showToast(screen, "Serve almeno l'endpoint");
                    return unit;
                }
                AssistantToolsKt.showToast(screen, "Chiedo la lista\u2026");
                // Because screen is typed ConfigActivity, this picks the constructor that sets
                // kind 3; current and modelField are carried along for the UI step.
                ThreadsKt.thread(true, false, null, null, -1, new MultiActionTask(screen, endpoint, keyField, onModels, current, modelField));
                return unit;
            }
            // Kind 1 mirrors kind 3 for the chat config screen and posts with code 1.
            case 1: {
                Activity screen = (ChatConfigActivity) this.activity;
                String endpoint = (String) this.text;
                EditText keyField = (EditText) host;
                Function1 onModels = (Function1) this.listener;
                String current = (String) this.extra;
                EditText modelField = (EditText) this.callback;
                Object object7;
                try {
                    object7 = ModelCatalog.fetchModels(endpoint, StringsKt.trim(keyField.getText().toString()).toString());
                } catch (Throwable throwable) {
                    object7 = ErrorLogger.createFailure(throwable);
                }
                screen.runOnUiThread(new UiRunnable(object7, onModels, screen, current, modelField, 1));
                return unit;
            }
            // Kind 0 mirrors kind 2 for ChatConfigActivity.
            case 0: {
                EditText endpointField = (EditText) host;
                ChatConfigActivity screen = (ChatConfigActivity) this.activity;
                EditText keyField = (EditText) this.callback;
                Function1 onModels = (Function1) this.listener;
                String current = (String) this.text;
                EditText modelField = (EditText) this.extra;
                String endpoint = endpointField.getText().toString().trim();
                if (endpoint.length() == 0) {
                    AssistantToolsKt.showToast(screen, "Serve almeno l'endpoint");
                    return unit;
                }
                AssistantToolsKt.showToast(screen, "Chiedo la lista\u2026");
                // The ChatConfigActivity overload sets kind 1, so the fetch runs in case 1 on the
                // new thread.
                ThreadsKt.thread(true, false, null, null, -1, new MultiActionTask(screen, endpoint, keyField, onModels, current, modelField));
                return unit;
            }
        }
    }

    /**
     * Kind 1: activity holds the screen, text the endpoint, host the key field, extra the current
     * model and callback the model field.
     */
    public MultiActionTask(ChatConfigActivity chatConfigActivity, String string, EditText keyField, Function1 onModels, String string2, EditText modelField) {
        this.activity = chatConfigActivity;
        this.text = string;
        host = keyField;
        this.listener = onModels;
        extra = string2;
        this.callback = modelField;
        this.kind = 1;
    }

    /**
     * Kind 3: same values as kind 1, but the screen goes in extra and the current model in
     * activity.
     */
    public MultiActionTask(ConfigActivity configActivity, String string, EditText keyField, Function1 onModels, String string2, EditText modelField) {
        extra = configActivity;
        this.text = string;
        host = keyField;
        this.listener = onModels;
        this.activity = string2;
        this.callback = modelField;
        this.kind = 3;
    }

    /**
     * Serves kinds 0 and 2. invoke() casts activityRef to ChatConfigActivity for kind 0 and to
     * ConfigActivity for kind 2, so the screen must match the kind passed.
     */
    public MultiActionTask(EditText endpointField, Activity activityRef, EditText keyField, Function1 onModels, String current, EditText modelField, int kind) {
        this.kind = kind;
        this.host = endpointField;
        this.activity = activityRef;
        this.callback = keyField;
        this.listener = onModels;
        this.text = current;
        this.extra = modelField;
    }

    /**
     * Kind 5: callback holds the screen, extra the connection, text the username, host the note
     * field, activity the status view and listener the dialog.
     */
    public MultiActionTask(PersoneChatActivity activity, Connection conn, String string, EditText host, TextView param, AlertDialog alertDialog) {
        this.callback = activity;
        extra = conn;
        this.text = string;
        this.host = host;
        this.activity = param;
        this.listener = alertDialog;
        this.kind = 5;
    }

    /**
     * Kind 4: host is the tool name field, callback the arguments field, text the connection,
     * extra the screen, activity the result layout and listener the status view.
     */
    public MultiActionTask(EditText nameField, DispositiviActivity dispositiviActivity, LinearLayout linearLayout, TextView textView, EditText argsField, Connection connection) {
        host = nameField;
        extra = dispositiviActivity;
        this.activity = linearLayout;
        this.listener = textView;
        this.callback = argsField;
        this.text = connection;
        this.kind = 4;
    }
}
