/*
 * Runs one chat-bubble action per call on the given ChatBollaActivity, so one class can serve
 * several buttons as Kotlin no-argument callbacks. The code picks the branch, and each branch
 * touches only the activity it was built with. The edit path reads the saved conversation from the
 * "soway_conversazioni" preferences, keyed by the current chat id. It then opens a dialog
 * prefilled with the latest user message.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.telravan.assistant.odoo.ChatBollaActivity;

import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Chat bubble actions: 0 expands, 1 collapses, 2 clears the feed and shows the intro, 3 prompts to
 * speak, 4 asks, and anything else edits the last question. Always returns Unit.INSTANCE.
 */
public final class ChatBollaAction implements Function0 {
    public final int action;
    public final ChatBollaActivity activity;

    public ChatBollaAction(ChatBollaActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        int action = this.action;
        Object unit = Unit.INSTANCE;
        ChatBollaActivity activity = this.activity;
        switch (action) {
            case 0:
                {
                    activity.setCollapsed(false);
                    return unit;
                }
            case 1:
                {
                    activity.setCollapsed(true);
                    return unit;
                }
            case 2:
                {
                    // All children of the feed are removed first, so showIntro draws on an empty
                    // feed rather than after the old messages.
                    ViewGroup flusso = activity.flusso;
                    flusso.removeAllViews();
                    activity.showIntro();
                    return unit;
                }
            case 3:
                {
                    // Only a toast is shown in this branch.
                    AssistantToolsKt.showToast(activity, "Parla\u2026");
                    return unit;
                }
            case 4:
                {
                    activity.ask(null);
                    return unit;
                }
            default:
                {
                    Chat chat = activity.chat;
                    String chatId = chat.id;
                    JSONArray history;
                    try {
                        // A missing key yields "[]", so a chat with no saved history parses to an
                        // empty array. Malformed JSON is caught and also becomes an empty array,
                        // and both cases end in the "nothing to edit" toast.
                        history = new JSONArray(activity.getSharedPreferences("soway_conversazioni",
                                Context.MODE_PRIVATE).getString(chatId, "[]"));
                    } catch (Throwable e) {
                        history = new JSONArray();
                    }
                    // Cerca l'ultima domanda dell'utente.
                    int i;
                    // Walks from the newest entry back and skips entries that are not objects or
                    // whose "role" is not "user". With roles [user, assistant, user, assistant] it
                    // stops at i = 2.
                    for (i = history.length() - 1; i >= 0; i--) {
                        JSONObject item = history.optJSONObject(i);
                        if (Objects.equals(item != null ? item.optString("role") : null, "user")) {
                            break;
                        }
                    }
                    // i reaches -1 only when the loop ran out without a break, meaning no user
                    // message exists.
                    if (i < 0) {
                        AssistantToolsKt.showToast(activity, "Non c'e' niente da modificare");
                    } else {
                        // optJSONObject(i) is non-null here, because the loop broke only on an
                        // object at this index.
                        String content = history.optJSONObject(i).optString("content");
                        EditText text = AssistantToolsKt.buildInputField(activity, "", content, 0, 4);
                        AlertDialog.Builder builder = AssistantToolsKt.newAlertBuilder(activity).setTitle("Modifica la domanda");
                        LinearLayout layout = new LinearLayout(activity);
                        // Padding is 20 dp on the sides, 12 dp on top and none at the bottom,
                        // converted through dpToPx so it scales with screen density.
                        layout.setPadding(AssistantToolsKt.dpToPx(activity, 20), AssistantToolsKt.dpToPx(activity, 12), AssistantToolsKt.dpToPx(activity, 20), 0);
                        layout.addView(text);
                        // Pressing "Rigenera" hands the edited text to DialogActionListener with
                        // action 2.
                        builder.setView(layout).setPositiveButton("Rigenera", new DialogActionListener(text, 2, activity))
                                .setNegativeButton("Annulla", null).show();
                    }
                    return unit;
                }
        }
    }
}
