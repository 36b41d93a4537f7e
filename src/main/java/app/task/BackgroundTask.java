/*
 * Runs one of several deferred jobs, chosen by the integer kind, with four untyped arguments whose
 * types depend on that kind. run switches on kind and casts first through fourth to what that
 * branch expects, so a task built with arguments in the wrong order fails with a
 * ClassCastException when it runs. Fallible steps keep their outcome in one Object that holds
 * either the value or a results.Failure, and each branch tests it with instanceof rather than
 * letting the exception escape. The branches for kinds 3, 5, 6 and 7 change Android views, so
 * those tasks must run on the main thread.
 */
package app.task;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telravan.assistant.odoo.ChatBollaActivity;
import com.telravan.assistant.odoo.PersoneChatActivity;
import com.telravan.assistant.odoo.ReelActivity;
import com.telravan.assistant.odoo.SitoActivity;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicMarkableReference;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

import app.ui.ActionClickListener2;
import app.ui.ActionRecord;
import app.ui.AppTheme;
import app.ui.AssistantHelpers;
import app.ui.Chat;
import app.ui.ChatAgent;
import app.ui.Comment;
import app.ui.ContentType;
import app.ui.FillerWords;
import app.ui.MenuEntry;
import app.ui.ModelCatalog;
import app.ui.ModelInfo;
import app.ui.Persona;
import app.ui.ToolListFunction;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;
import kotlin.collections.CollectionsKt;

public final class BackgroundTask implements Runnable {

    /**
     * Selects the branch in run: 3 to 7 each have their own case, and every other value goes to
     * the default branch.
     */
    public final int kind;

    /**
     * Argument slots whose types are fixed only by the casts in the matching branch of run.
     */
    public final Object first;

    public final Object second;

    public final Object third;

    public final Object fourth;

    /**
     * Builds a kind 5 task. The activity goes into first and the result into second, the reverse
     * of the parameter order, because that is the layout the kind 5 branch reads. The result is
     * expected to be a Persona or a results.Failure.
     */
    public BackgroundTask(Object result, PersoneChatActivity activity, AlertDialog dialog, TextView errorView) {
        this.kind = 5;
        this.second = result;
        this.first = activity;
        this.third = dialog;
        this.fourth = errorView;
    }

    /**
     * The caller must pass the four arguments in the order in which the branch for kind i casts
     * them.
     */
    public BackgroundTask(Object obj, Object obj2, Object obj3, Object obj4, int i) {
        this.kind = i;
        this.first = obj;
        this.second = obj2;
        this.third = obj3;
        this.fourth = obj4;
    }

    @Override
    public final void run() {
        try {
            switch (this.kind) {
/* Left out of the build: library internals (media3 ExoPlayer), see README.
                case 0: {
                    SessionState state = (SessionState) this.first;
                    EventListenerCollection dispatcher = (EventListenerCollection) this.second;
                    Session player = (Session) this.third;
                    media.Event parameters = (media.Event) this.fourth;
                    dispatcher.dispatch(state.listener, player, parameters);
                    return;
                }
*/
/* Left out of the build: library internals (Firebase Crashlytics), see README.
                case 1: {
                    report.ReportContext ctx = (report.ReportContext) this.first;
                    String event = (String) this.second;
                    Map metrics = (Map) this.third;
                    List groups = (List) this.fourth;
                    metastore.FileStore storage = (metastore.FileStore) ctx.fileStore;
                    AtomicMarkableReference user = (AtomicMarkableReference) ctx.userId;
                    // The user-data file is written only when a user id is set. Otherwise the
                    // session keeps whatever file it had.
                    if (((String) user.getReference()) != null) {
                        final String finalIdentifier = (String) user.getReference();
                        File lang = storage.files.getSessionFile(event, "user-data");
                        BufferedWriter writer = null;
                        try {
                            metastore.UserDataJson root = new metastore.UserDataJson();
                            root.put("userId", finalIdentifier);
                            String jsonStr = root.toString();
                            writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(lang), metastore.FileStore.CHARSET));
                            writer.write(jsonStr);
                            writer.flush();
                        } catch (Exception e) {
                            Log.w("FirebaseCrashlytics", "Error serializing user metadata.", e);
                        } finally {
                            common.CloseUtils.closeOrLog(writer, "Failed to close user metadata file.");
                        }
                    }
                    // Empty maps and lists are skipped, so nothing is written for them.
                    if (!metrics.isEmpty()) {
                        storage.writeKeyData(event, metrics, false);
                    }
                    if (!groups.isEmpty()) {
                        final File rs = storage.files.getSessionFile(event, "rollouts-state");
                        if (groups.isEmpty()) {
                            metastore.FileStore.deleteWithMessage(rs, "Rollout state is empty for session: " + event);
                        } else {
                            BufferedWriter rolloutsWriter = null;
                            try {
                                final String s3 = metastore.FileStore.rolloutsToJson(groups);
                                rolloutsWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(rs), metastore.FileStore.CHARSET));
                                rolloutsWriter.write(s3);
                                rolloutsWriter.flush();
                            } catch (Exception e) {
                                Log.w("FirebaseCrashlytics", "Error serializing rollouts state.", e);
                                // A failed serialization removes the file, so no partly written
                                // rollouts state is left for the session.
                                metastore.FileStore.deleteFile(rs);
                            } finally {
                                common.CloseUtils.closeOrLog(rolloutsWriter, "Failed to close rollouts state file.");
                            }
                        }
                    }
                    return;
                }
*/
/* Left out of the build: library internals (Firebase datatransport), see README.
                case 2: {
                    scheduling.TransportRunner transportRuntime = (scheduling.TransportRunner) this.first;
                    transport.EventInfo transportContext = (transport.EventInfo) this.second;
                    String backendName = transportContext.backendName;
                    listeners.Callback transportListener = (listeners.Callback) this.third;
                    transport.EventPayload event2 = (transport.EventPayload) this.fourth;
                    transportRuntime.getClass();
                    Logger LOGGER = scheduling.TransportRunner.LOGGER;
                    try {
                        // The listener is told the outcome in every path: null once the send task
                        // is handed to the executor, or the exception otherwise.
                        backends.TransportBackend backend = transportRuntime.backendRegistry.get(backendName);
                        // An unknown backend name is reported to the listener as an
                        // IllegalArgumentException instead of being thrown.
                        if (backend == null) {
                            String str = "Transport backend '" + backendName + "' is not registered";
                            LOGGER.warning(str);
                            transportListener.onSchedule(new IllegalArgumentException(str));
                        } else {
                            transport.EventPayload eventBatch = ((factory.BackendFactory) backend).decorate(event2);
                            sync.ExecutorHolder eventStore = transportRuntime.guard;
                            tasks.SendTask backendResponse = new tasks.SendTask(transportRuntime, transportContext, eventBatch, 2);
                            ((persistence.Executor) eventStore).execute(backendResponse);
                            transportListener.onSchedule(null);
                        }
                    } catch (Exception e5) {
                        LOGGER.warning("Error scheduling event " + e5.getMessage());
                        transportListener.onSchedule(e5);
                    }
                    return;
                }
*/
                case 3: {
                    // Kind 3 shows one tool call as a collapsible section: first the full argument
                    // and result preview, then a one-line summary with a status mark and an
                    // optional entity count.
                    ChatBollaActivity this$0 = (ChatBollaActivity) this.first;
                    ActionRecord toolResult = (ActionRecord) this.second;
                    TextView tv = (TextView) this.third;
                    ChatBollaActivity callback = (ChatBollaActivity) this.fourth;

                    // When the debug_voce flag in the soway_deposito preferences is set, both
                    // previews get wider limits in formatPreview: 40 and 60 instead of 12 and 15,
                    // for the arguments and the result.
                    SharedPreferences sp = this$0.getSharedPreferences("soway_deposito", 0);
                    boolean showFull = sp.getBoolean("debug_voce", false);
                    String titolo = toolResult.tool;
                    String token = toolResult.outcome;
                    LinearLayout sectionContainer = this$0.addCollapsibleSection("\u2699  " + titolo);
                    StringBuilder c03901 = new StringBuilder();
                    c03901.append("CON\n");
                    c03901.append(ChatBollaActivity.formatPreview(showFull ? 40 : 12, toolResult.arguments));
                    c03901.append("\n");
                    c03901.append("RISULTATO\n");
                    c03901.append(ChatBollaActivity.formatPreview(showFull ? 60 : 15, token));
                    String detailText = c03901.toString();
                    this$0.setExpandedText(sectionContainer, detailText);

                    // Only the first 300 characters of the result are scanned, lower-cased, so a
                    // marker that appears later is ignored.
                    String lowerRes = StringsKt.take(token, 300).toLowerCase(Locale.ROOT);
                    String statusIcon = "\u00b7";
                    // The success markers are checked first, so a head containing both
                    // "success":true and "error" still gets the check mark. For example, text
                    // containing completata gets the check mark, {"success":false} gets the cross,
                    // and plain "ok" keeps the middle dot.
                    if (StringsKt.contains(lowerRes, "\"success\":true", false) || StringsKt.contains(lowerRes, "completata", false)) {
                        statusIcon = "\u2713";
                    } else if (StringsKt.contains(lowerRes, "error", false) || StringsKt.contains(lowerRes, "errore", false) || StringsKt.contains(lowerRes, "\"success\":false", false)) {
                        statusIcon = "\u2715";
                    }
                    Object entitiesResult;
                    try {
                        // The count comes only from a top-level entities array. Text that is not a
                        // JSON object makes this constructor throw, which becomes a Failure and
                        // then a null count; a missing array also gives null. For example,
                        // {"entities":[1,2,3]} adds "  (3 trovate)" to the summary, while plain
                        // text adds nothing.
                        JSONObject rootObj = new JSONObject(token);
                        JSONArray arrResult = rootObj.optJSONArray("entities");
                        if (arrResult != null) {
                            entitiesResult = arrResult.length();
                        } else {
                            entitiesResult = null;
                        }
                    } catch (Throwable th) {
                        entitiesResult = errors.ErrorLogger.createFailure(th);
                    }
                    Integer count = (Integer) (entitiesResult instanceof results.Failure ? null : entitiesResult);
                    String details = count != null ? "  (" + count + " trovate)" : "";
                    ChatBollaActivity.collapseSection(sectionContainer, statusIcon + "  " + toolResult.tool + details);
                    // This runs only after the section is built and collapsed, and passes the
                    // current text of tv to appendMessageView along with the fourth argument.
                    ChatBollaActivity.appendMessageView(tv, callback, tv.getText().toString());
                    return;
                }
                case 4: {
                    // Kind 4 looks up one model's details by id in the list fetched from cleanUrl
                    // with key, and hands the match to the callback.
                    String cleanUrl = (String) this.first;
                    String key = (String) this.second;
                    String model = (String) this.third;
                    Function1 callback2 = (Function1) this.fourth;
                    Object modelObj;
                    try {
                        ModelInfo found = null;
                        // The first entry whose modelId equals model is taken, and any later
                        // duplicate is ignored.
                        for (Object m : ModelCatalog.fetchModels(cleanUrl, key)) {
                            if (((ModelInfo) m).modelId.equals(model)) {
                                found = (ModelInfo) m;
                                break;
                            }
                        }
                        ModelInfo info = found;
                        // Only a found model is cached, under its id; a miss leaves the cache as
                        // it was.
                        if (info != null) {
                            ModelCatalog.cache.put(info.modelId, info);
                        }
                        modelObj = info;
                    } catch (Throwable th2) {
                        modelObj = errors.ErrorLogger.createFailure(th2);
                    }
                    // An exception from fetching or matching becomes a Failure and is handled like
                    // a miss. In both cases the callback is never invoked, so the caller gets no
                    // signal.
                    Object modelObj2 = modelObj instanceof results.Failure ? null : modelObj;
                    ModelInfo model2 = (ModelInfo) modelObj2;
                    if (model2 != null) {
                        callback2.invoke(model2);
                    }
                    return;
                }
                case 5: {
                    Object res = this.second;
                    PersoneChatActivity adapter = (PersoneChatActivity) this.first;
                    AlertDialog dialog = (AlertDialog) this.third;
                    TextView errView = (TextView) this.fourth;
                    // On success the persona is saved before the dialog is dismissed and the
                    // contact list refreshed, so the refresh runs after the save.
                    if (!(res instanceof results.Failure)) {
                        AssistantHelpers.savePersona(adapter, (Persona) res);
                        dialog.dismiss();
                        adapter.refreshContactList();
                    }
                    Throwable err = results.ResultUtils.exceptionOrNull(res);
                    if (err != null) {
                        errView.setTextColor(AppTheme.colorError);
                        String msg = err.getMessage();
                        String safeMsg = msg;
                        if (safeMsg == null) {
                            safeMsg = "";
                        }
                        // At most 200 characters of the message are shown. A null message leaves
                        // only the prefix.
                        errView.setText("Non trovato: " + StringsKt.take(safeMsg, 200));
                    }
                    return;
                }
                case 6: {
                    AlertDialog dialog2 = (AlertDialog) this.first;
                    LinearLayout content = (LinearLayout) this.second;
                    Object res2 = this.third;
                    ReelActivity adapter2 = (ReelActivity) this.fourth;
                    // Kind 6 fills the comments dialog only while it is still showing, so a result
                    // that arrives after the dialog has closed changes nothing.
                    if (dialog2.isShowing()) {
                        // Existing children are removed first, so the result replaces whatever was
                        // shown instead of being added after it.
                        content.removeAllViews();

                        Throwable failure = results.ResultUtils.exceptionOrNull(res2);
                        if (failure != null) {
                            TextView errView = new TextView(adapter2);
                            String msg = failure.getMessage();
                            // A failure without a message falls back to a fixed text.
                            errView.setText(msg != null ? msg : "I commenti non si sono aperti.");
                            errView.setTextColor(Color.parseColor("#C0392B"));
                            content.addView(errView);
                        }

                        if (!(res2 instanceof results.Failure)) {
                            List<Comment> comments = (List<Comment>) res2;
                            // An empty list shows a single placeholder row, and the loop below
                            // then adds nothing.
                            if (comments.isEmpty()) {
                                TextView emptyView = new TextView(adapter2);
                                emptyView.setText("Ancora nessun commento.");
                                emptyView.setTextColor(Color.parseColor("#666666"));
                                content.addView(emptyView);
                            }
                            // Each comment adds two views: a small bold grey header in the form
                            // author  ·  date, with top padding from dpToPx(10) to separate it
                            // from the previous comment, and then the body text.
                            for (Comment c2 : comments) {
                                TextView userView = new TextView(adapter2);
                                String dateText = c2.author + "  \u00b7  " + c2.date;
                                userView.setText(dateText);
                                userView.setTextSize(11.5f);
                                userView.setTypeface(Typeface.DEFAULT_BOLD);
                                userView.setTextColor(Color.parseColor("#888888"));
                                userView.setPadding(0, adapter2.dpToPx(10), 0, 0);
                                content.addView(userView);

                                TextView textView = new TextView(adapter2);
                                textView.setText(c2.text);
                                textView.setTextSize(14.0f);
                                textView.setTextColor(Color.parseColor("#111111"));
                                content.addView(textView);
                            }
                        }
                    }
                    return;
                }
                case 7: {
                    LinearLayout listLayout = (LinearLayout) this.first;
                    List<MenuEntry> entries = (List<MenuEntry>) this.second;
                    SitoActivity adapter3 = (SitoActivity) this.third;
                    AlertDialog dialog3 = (AlertDialog) this.fourth;
                    // Kind 7 rebuilds the page list from scratch on every run; an empty list gets
                    // a single explanatory row instead.
                    listLayout.removeAllViews();
                    if (entries.isEmpty()) {
                        TextView noPagesView = new TextView(adapter3);
                        noPagesView.setText("Questo sito non mi ha detto le sue pagine.");
                        noPagesView.setTextSize(14.0f);
                        noPagesView.setTextColor(AppTheme.colorTextSecondary);
                        noPagesView.setPadding(adapter3.toPx(12), adapter3.toPx(10), adapter3.toPx(12), adapter3.toPx(10));
                        listLayout.addView(noPagesView);
                    } else {
                        for (MenuEntry entry : entries) {
                            TextView entryView = new TextView(adapter3);
                            String m_name = entry.title;
                            // Child entries are drawn smaller (14 against 15), in the secondary
                            // colour and further indented (toPx(26) against toPx(12)). Top-level
                            // entries are bold, since typeface style 1 is Typeface.BOLD.
                            boolean isSubPage = entry.child;
                            entryView.setText(m_name);
                            entryView.setTextSize(isSubPage ? 14.0f : 15.0f);
                            entryView.setTextColor(isSubPage ? AppTheme.colorTextSecondary : AppTheme.colorText);
                            if (!isSubPage) {
                                entryView.setTypeface(entryView.getTypeface(), 1);
                            }
                            final int leftPadding = adapter3.toPx(isSubPage ? 26 : 12);
                            final int topPadding = adapter3.toPx(11);
                            final int rightPadding = adapter3.toPx(12);
                            entryView.setPadding(leftPadding, topPadding, rightPadding, adapter3.toPx(11));
                            entryView.setClickable(true);
                            // Each row gets its own listener that holds the dialog, the activity
                            // and that entry; the 6 is passed to the listener as its kind.
                            entryView.setOnClickListener(new ActionClickListener2(dialog3, adapter3, entry, 6));
                            listLayout.addView(entryView);
                        }
                    }
                    return;
                }
                default: {
                    // The default branch asks a model for one short spoken sentence, as the system
                    // prompt describes, and passes it to onResult only if a usable sentence comes
                    // back.
                    String query = (String) this.first;
                    Context context = (Context) this.second;
                    Chat chat = (Chat) this.third;
                    ToolListFunction onResult = (ToolListFunction) this.fourth;
                    JSONArray arr = new JSONArray()
                            .put(new JSONObject().put("role", "system").put("content", "Sei la voce che tiene compagnia mentre il tuo collega sta ancora lavorando a una richiesta. Dici UNA frase corta, naturale, in italiano - come farebbe una persona al telefono che sta cercando una cosa. Non inventare risultati, non dire di aver fatto niente, non fare domande: fra un istante parlera' lui e la tua frase deve poterci stare davanti senza contraddirla."))
                            .put(new JSONObject().put("role", "user").put("content", query));
                    // If the resolved model is blank or equal to chat.model, the original chat
                    // object is used unchanged.
                    String audioModel = AssistantHelpers.resolveModel(context, chat, ContentType.AUDIO);
                    if (!StringsKt.isBlank(audioModel) && !audioModel.equals(chat.model)) {
                        // copy of the chat with only the model replaced
                        chat = Chat.copy(chat, null, null, null, null, null, audioModel, null, null, null, 0, 0, null, 0.0, 0, null,
                                null, null, null, 1048511);
                    }
                    // The response format requests a JSON object with a required string property
                    // named frase. Because strict is false, the reply is still parsed defensively
                    // below.
                    JSONObject schema = new JSONObject().put("frase", new JSONObject().put("type", "string").put("description", "Una frase corta da dire ad alta voce mentre l'altro lavora. Massimo dodici parole. Non promettere risultati e non dire di aver fatto niente: non hai fatto niente."));
                    Iterable required = CollectionsKt.listOf("frase");
                    JSONArray requiredArray = new JSONArray();
                    for (String name : (Iterable<String>) required) {
                        requiredArray.put(name);
                    }
                    JSONObject jsonSchema = new JSONObject().put("name", "risposta_di_attesa").put("strict", false).put("schema", new JSONObject().put("type", "object").put("properties", schema).put("required", requiredArray));
                    JSONObject respFormat = new JSONObject().put("type", "json_schema").put("json_schema", jsonSchema);
                    Object reqObj;
                    try {
                        // A failed request, or a reply whose content is not a string, ends up as
                        // an empty string rather than an exception.
                        JSONObject serverResp = ChatAgent.requestCompletion(1, arr, new JSONArray(), respFormat, chat);
                        Object msgObj = serverResp.opt("content");
                        String msg2 = null;
                        if (msgObj instanceof String) {
                            msg2 = (String) msgObj;
                        }
                        if (msg2 == null) {
                            msg2 = "";
                        }
                        reqObj = msg2;
                    } catch (Throwable th2) {
                        reqObj = errors.ErrorLogger.createFailure(th2);
                    }
                    Object optFraseObj;
                    Object stringObj = (reqObj instanceof results.Failure) ? "" : reqObj;
                    try {
                        // Parsing an empty string throws, so a failed request also ends in a
                        // Failure here, and optString returns an empty string when frase is
                        // missing. For example, content {"frase":"  Un attimo  "} yields "Un
                        // attimo" after the trim below.
                        JSONObject rootObjNested = new JSONObject((String) stringObj);
                        optFraseObj = rootObjNested.optString("frase");
                    } catch (Throwable th3) {
                        optFraseObj = errors.ErrorLogger.createFailure(th3);
                    }
                    Object fraseObj = (optFraseObj instanceof results.Failure) ? "" : optFraseObj;
                    String nonEmpty = StringsKt.trim((String) fraseObj).toString();

                    // The tempo state is reset whether or not a sentence was produced.
                    FillerWords.reset(FillerWords.tempoState);
                    // The sentence is delivered only when it is not blank and faState is active at
                    // this moment, so a reply that arrives after that flag is cleared is dropped.
                    if (!StringsKt.isBlank(nonEmpty) && FillerWords.faState.active) {
                        onResult.invoke(nonEmpty);
                    }
                    return;
                }
            }
        } catch (Throwable thrown) {
            // run cannot declare checked exceptions such as the JSONException that the JSON
            // builders may throw. rethrow passes any throwable on unchanged, and the throw keyword
            // here only satisfies the compiler, because rethrow never returns.
            throw rethrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable, checked or not,
        // propagates exactly as it was caught.
        throw (T) thrown;
    }
}
