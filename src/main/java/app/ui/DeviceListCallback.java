/*
 * Handles a server reply for one of two screens, and kind picks which. With kind 0, the device
 * screen gets the response text. It rebuilds bodyLayout from scratch: a header card with the
 * connection name and host, then the devices parsed from a top-level array or from the first
 * array-valued key of an object, and finally a card for trying out a tool. With any other kind,
 * the vehicle screen gets a Throwable and a silent flag. It shows either a full-page message or a
 * toast. The BoolRef records that an answer arrived, and the error branch reads it to keep earlier
 * content on screen.
 */
package app.ui;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.view.Gravity;

import com.telravan.assistant.odoo.DispositiviActivity;
import com.telravan.assistant.odoo.VeicoliActivity;
import core.Failure;
import errors.ErrorLogger;
import format.Joiner;
import internal.BoolRef;
import text.StringOps;

import java.net.SocketTimeoutException;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.text.StringsKt;
import kotlin.collections.CollectionsKt;

/** Risposte del gestionale: elenco dei dispositivi con lo strumento di prova, o l'errore dell'elenco dei veicoli. */
public final class DeviceListCallback implements Function2 {
    public final Activity activity;
    /**
     * Set to true once a response has been received; the error branch reads it to choose between
     * replacing the page and showing a toast.
     */
    public final BoolRef ref;
    public final Connection conn;
    /**
     * 0 selects the device-list handler; any other value selects the list-error handler, and the
     * runtime types of invoke's arguments differ accordingly.
     */
    public final int kind;

    public DeviceListCallback(Activity activity, BoolRef ref, Connection conn, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.ref = ref;
        this.conn = conn;
    }

    /**
     * result is the response String in case 0 and a Throwable otherwise; flag is a Boolean in both
     * cases, but only the error branch uses its value, as the silent switch.
     */
    @Override
    public final Object invoke(Object result, Object flag) {
        int kind = this.kind;
        switch (kind) {
            case 0:
                {
                    DispositiviActivity screen = (DispositiviActivity) activity;
                    BoolRef ok = ref;
                    Connection conn = this.conn;
                    String answer = (String) result;
                    ((Boolean) flag).getClass();
                    Intrinsics.checkNotNullParameter(answer, "risposta");
                    // The answer is marked as received before any parsing, so even an unparseable
                    // response counts as a successful load.
                    screen.loading = false;
                    ok.element = true;
                    ViewGroup body = screen.bodyLayout;
                    // bodyLayout is assigned elsewhere; reaching this point before it exists
                    // throws instead of going on with null.
                    if (body == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("corpo");
                        throw null;
                    }
                    // Wipes the previous content, so each response rebuilds the whole page instead
                    // of appending to it.
                    body.removeAllViews();
                    ViewGroup headerParent = screen.bodyLayout;
                    if (headerParent == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("corpo");
                        throw null;
                    }
                    ViewGroup header = AssistantToolsKt.buildCard(screen);
                    TextView title = new TextView(screen);
                    title.setText(conn.name);
                    title.setTextSize(15.0F);
                    title.setTextColor(AppTheme.colorText);
                    title.setTypeface(Typeface.DEFAULT_BOLD);
                    header.addView(title);
                    TextView subtitle = new TextView(screen);
                    // Only the host part is shown. StringsKt.substringAfter keeps what follows
                    // "://", or the whole baseUrl when there is no scheme;
                    // StringOps.substringBefore then cuts that at '/'.
                    subtitle.setText("la sessione principale \u00b7 "
                            + StringOps.substringBefore(StringsKt.substringAfter(conn.baseUrl, "://", conn.baseUrl), '/'));
                    subtitle.setTextSize(11.0F);
                    subtitle.setTextColor(AppTheme.colorTextSecondary);
                    subtitle.setPadding(0, AssistantToolsKt.dpToPx(screen, 3), 0, 0);
                    header.addView(subtitle);
                    headerParent.addView(header);
                    // Only the first non-blank character picks the format: '[' is parsed as an
                    // array, '{' as an object, and anything else skips straight to the raw-text
                    // fallback.
                    String trimmed = StringsKt.trim(answer).toString();
                    JSONArray rows;
                    if (StringsKt.startsWith(trimmed, "[", false)) {
                        Object parsed;
                        try {
                            parsed = new JSONArray(trimmed);
                        } catch (Throwable e) {
                            parsed = ErrorLogger.createFailure(e);
                        }
                        rows = (JSONArray) (parsed instanceof Failure ? null : parsed);
                    } else if (StringsKt.startsWith(trimmed, "{", false)) {
                        Object parsed;
                        try {
                            parsed = new JSONObject(trimmed);
                        } catch (Throwable e) {
                            parsed = ErrorLogger.createFailure(e);
                        }
                        JSONObject json = (JSONObject) (parsed instanceof Failure ? null : parsed);
                        if (json != null) {
                            // la prima chiave che contiene un elenco
                            Iterator keys = CollectionsKt.listOf(new String[]{"devices", "items", "dispositivi", "records",
                                    "result"}).iterator();
                            // Keys are tried in list order, and a key that is present but not an
                            // array is skipped; e.g. {"devices":"x","records":[...]} gives devices
                            // null from optJSONArray, then items and dispositivi are absent, so
                            // records is used.
                            do {
                                if (!keys.hasNext()) {
                                    rows = null;
                                    break;
                                }
                                rows = json.optJSONArray((String) keys.next());
                            } while (rows == null);
                        } else {
                            rows = null;
                        }
                    } else {
                        rows = null;
                    }
                    // Unrecognised or unparseable responses are shown as plain text, cut to the
                    // first 4000 characters.
                    if (rows == null) {
                        ViewGroup parent = screen.bodyLayout;
                        if (parent == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("corpo");
                            throw null;
                        }
                        ViewGroup card = AssistantToolsKt.buildCard(screen);
                        TextView raw = new TextView(screen);
                        raw.setText(StringsKt.take(answer, 4000));
                        raw.setTextSize(12.5F);
                        raw.setTextColor(AppTheme.colorText);
                        card.addView(raw);
                        parent.addView(card, AssistantToolsKt.buildTopSpacedParams(screen, 10));
                    } else if (rows.length() == 0) {
                        ViewGroup parent = screen.bodyLayout;
                        if (parent == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("corpo");
                            throw null;
                        }
                        parent.addView(screen.createMessageView("Nessun dispositivo accoppiato.\n\nSi accoppiano dalla rotella in alto, sotto Agente: il gestionale genera un codice a sei cifre che dura un quarto d'ora."));
                    } else {
                        int length = rows.length();
                        for (int i = 0; i < length; i++) {
                            // An array entry that is not a JSON object gives null from
                            // optJSONObject and is skipped without a card.
                            JSONObject dev = rows.optJSONObject(i);
                            if (dev != null) {
                                ViewGroup parent = screen.bodyLayout;
                                if (parent == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("corpo");
                                    throw null;
                                }
                                LinearLayout card = AssistantToolsKt.buildCard(screen);
                                // An explicit "online" field wins; only when it is absent does
                                // status equal to "online" decide. So {"status":"online"} shows
                                // the success colour and "risponde", and anything else shows
                                // "muto".
                                boolean online = dev.optBoolean("online",
                                        Intrinsics.areEqual(dev.optString("status"), "online"));
                                LinearLayout row = new LinearLayout(screen);
                                row.setOrientation(LinearLayout.HORIZONTAL);
                                row.setGravity(Gravity.CENTER_VERTICAL);
                                TextView dot = new TextView(screen);
                                dot.setText("\u25cf");
                                dot.setTextSize(14.0F);
                                dot.setTextColor(online ? AppTheme.colorSuccess : AppTheme.colorTextSecondary);
                                row.addView(dot);
                                TextView nameView = new TextView(screen);
                                // Falls back from name to display_name, then to a label built by
                                // Joiner.join from the id and the word "dispositivo".
                                String name = dev.optString("name");
                                if (StringsKt.isBlank(name)) {
                                    name = dev.optString("display_name");
                                    if (StringsKt.isBlank(name)) {
                                        name = Joiner.join(dev.optInt("id"), "dispositivo ");
                                    }
                                }
                                nameView.setText(name);
                                nameView.setTextSize(14.5F);
                                nameView.setTextColor(AppTheme.colorText);
                                nameView.setTypeface(Typeface.DEFAULT_BOLD);
                                nameView.setPadding(AssistantToolsKt.dpToPx(screen, 8), 0, 0, 0);
                                // Zero width with weight 1 makes the name fill the remaining
                                // space, which pushes the state label to the right edge.
                                row.addView(nameView, new LinearLayout.LayoutParams(0, -2, 1.0F));
                                TextView state = new TextView(screen);
                                state.setText(online ? "risponde" : "muto");
                                state.setTextSize(11.0F);
                                state.setTextColor(online ? AppTheme.colorSuccess : AppTheme.colorTextSecondary);
                                row.addView(state);
                                card.addView(row, new LinearLayout.LayoutParams(-1, -2));
                                // optInt gives 0 when id is missing, and any id of 0 or below
                                // leaves the numero row with ""; e.g. id 42 shows "42".
                                int id = dev.optInt("id");
                                Integer positiveId = id;
                                if (id <= 0) {
                                    positiveId = null;
                                }
                                String number;
                                if (positiveId != null) {
                                    number = positiveId.toString();
                                } else {
                                    number = null;
                                }
                                if (number == null) {
                                    number = "";
                                }
                                DispositiviActivity.addDetailRow(card, screen, "numero", number);
                                // device_type is preferred, and type is used only when device_type
                                // is blank; last_seen and last_heartbeat below follow the same
                                // rule.
                                String type = dev.optString("device_type");
                                if (StringsKt.isBlank(type)) {
                                    type = dev.optString("type");
                                }
                                Intrinsics.checkNotNullExpressionValue(type, "ifBlank(...)");
                                DispositiviActivity.addDetailRow(card, screen, "tipo", type);
                                String mode = dev.optString("mode");
                                Intrinsics.checkNotNullExpressionValue(mode, "optString(...)");
                                DispositiviActivity.addDetailRow(card, screen, "modo", mode);
                                String lastSeen = dev.optString("last_seen");
                                if (StringsKt.isBlank(lastSeen)) {
                                    lastSeen = dev.optString("last_heartbeat");
                                }
                                Intrinsics.checkNotNullExpressionValue(lastSeen, "ifBlank(...)");
                                DispositiviActivity.addDetailRow(card, screen, "ultimo segnale", lastSeen);
                                String url = dev.optString("url");
                                Intrinsics.checkNotNullExpressionValue(url, "optString(...)");
                                DispositiviActivity.addDetailRow(card, screen, "indirizzo", url);
                                String posName = dev.optString("pos_config_name");
                                Intrinsics.checkNotNullExpressionValue(posName, "optString(...)");
                                DispositiviActivity.addDetailRow(card, screen, "cassa", posName);
                                // Each card's button is given its own dev object, not a shared
                                // one.
                                ActionTask2 regenerate = new ActionTask2(screen, 15, dev);
                                card.addView(AssistantToolsKt.buildOutlineButton(screen, "Rigenera il codice", AppTheme.colorPrimary, regenerate),
                                        AssistantToolsKt.buildTopSpacedParams(screen, 8));
                                parent.addView(card, AssistantToolsKt.buildTopSpacedParams(screen, 10));
                            }
                        }
                    }
                    // The tool-tester card is appended after every outcome (raw text, empty hint
                    // or device cards), since this code runs after all the branches.
                    ViewGroup parent = screen.bodyLayout;
                    if (parent == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("corpo");
                        throw null;
                    }
                    // The fields open pre-filled with "whoami" and "{}" as the tool name and JSON
                    // arguments.
                    EditText toolName = AssistantToolsKt.buildInputField(screen, "nome dello strumento", "whoami", 0, 12);
                    EditText toolArgs = AssistantToolsKt.buildInputField(screen, "argomenti in JSON", "{}", 0, 4);
                    TextView output = new TextView(screen);
                    output.setTextSize(11.5F);
                    output.setTextColor(AppTheme.colorTextSecondary);
                    output.setPadding(0, AssistantToolsKt.dpToPx(screen, 8), 0, 0);
                    output.setText("La risposta compare qui.");
                    // Selectable, so the tool's response can be copied from the screen.
                    output.setTextIsSelectable(true);
                    LinearLayout tester = AssistantToolsKt.buildCard(screen);
                    TextView testerTitle = new TextView(screen);
                    testerTitle.setText("Prova uno strumento");
                    testerTitle.setTextSize(14.0F);
                    testerTitle.setTextColor(AppTheme.colorText);
                    testerTitle.setTypeface(Typeface.DEFAULT_BOLD);
                    tester.addView(testerTitle);
                    TextView testerHint = new TextView(screen);
                    testerHint.setText("Va al gestionale principale con la tua sessione: quello che non ti spetta non risponde, come sempre.");
                    testerHint.setTextSize(11.0F);
                    testerHint.setTextColor(AppTheme.colorTextSecondary);
                    testerHint.setPadding(0, AssistantToolsKt.dpToPx(screen, 3), 0, AssistantToolsKt.dpToPx(screen, 8));
                    tester.addView(testerHint);
                    tester.addView(toolName, AssistantToolsKt.buildTopSpacedParams(screen, 4));
                    tester.addView(toolArgs, AssistantToolsKt.buildTopSpacedParams(screen, 6));
                    // The run action is handed both input fields, the tester card, the output view
                    // and the connection.
                    tester.addView(AssistantToolsKt.buildPrimaryButton(screen, "Esegui",
                            new MultiActionTask(toolName, screen, tester, output, toolArgs, conn)),
                            AssistantToolsKt.buildTopSpacedParams(screen, 8));
                    tester.addView(output);
                    parent.addView(tester, AssistantToolsKt.buildTopSpacedParams(screen, 18));
                    return Unit.INSTANCE;
                }
            default:
                {
                    // Error branch: result is the Throwable and flag says whether this load was
                    // silent.
                    VeicoliActivity screen = (VeicoliActivity) activity;
                    BoolRef ok = ref;
                    Connection conn = this.conn;
                    Throwable err = (Throwable) result;
                    boolean silent = (Boolean) flag;
                    Intrinsics.checkNotNullParameter(err, "e");
                    // Cleared before choosing how to report the failure, so the in-flight flag
                    // drops whichever path follows.
                    screen.requestInFlight = false;
                    // The body is replaced with a message only for a non-silent load with no
                    // answer received yet (ok.element false); otherwise the current content stays
                    // and a long toast reports the failure.
                    if (!silent && !ok.element) {
                        String message;
                        // Timeouts name the connection and suggest reloading; any other error
                        // shows at most 300 characters of its message, or none when the message is
                        // null.
                        if (err instanceof SocketTimeoutException) {
                            message = conn.name + " non ha risposto in tempo. Riprova col tasto ricarica.";
                        } else {
                            String errorMessage = err.getMessage();
                            message = "Non sono riuscito a chiedere l'elenco.\n\n"
                                    .concat(StringsKt.take(errorMessage != null ? errorMessage : "", 300));
                        }
                        screen.setBody(screen.createMessageView(message));
                    } else {
                        Toast.makeText(screen,
                                err instanceof SocketTimeoutException
                                ? conn.name + " non ha risposto: vedi l'elenco di prima."
                                : "Non sono riuscito ad aggiornare l'elenco.", Toast.LENGTH_LONG).show();
                    }
                    return Unit.INSTANCE;
                }
        }
    }
}
