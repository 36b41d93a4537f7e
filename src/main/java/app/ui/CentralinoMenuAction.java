/*
 * Runs one menu choice for a chat in the hosting activity when invoked as a no-argument function,
 * choosing the behaviour from the action code fixed at construction. Code 0 remembers the chat and
 * offers a photo-source dialog, and 1 sends the typed text through the speech queue. Code 2 sets
 * the chat's call state to false, and any other code sets it to true. Every path returns Unit.
 */
package app.ui;

import android.widget.EditText;
import android.widget.TextView;

import com.telravan.assistant.odoo.CentralinoActivity;

import java.util.ArrayList;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;


public final class CentralinoMenuAction implements Function0 {
    public final int action;
    public final Chat target;
    public final CentralinoActivity activity;

    public CentralinoMenuAction(CentralinoActivity centralinoActivity, Chat chat, int i) {
        this.action = i;
        this.activity = centralinoActivity;
        this.target = chat;
    }

    @Override
    public final Object invoke() {
        int i = this.action;
        Object unit = Unit.INSTANCE;
        Chat chat = this.target;
        CentralinoActivity centralinoActivity = this.activity;
        switch (i) {
            case 0:
                // The chat is stored on the activity before the dialog opens, because the choice
                // listener is built from only the activity and an index, not from the chat.
                centralinoActivity.pendingTarget = chat;
                AssistantToolsKt.showStyledDialog(AssistantToolsKt.newAlertBuilder(centralinoActivity)
                        .setTitle("Fai vedere una foto")
                        .setItems((CharSequence[]) new String[]{"Dalla galleria", "Scatta una foto"},
                                new DialogChoiceListener(centralinoActivity, 0)).setNegativeButton("Annulla", null));
                break;
            case 1:
                EditText editText = centralinoActivity.inputField;
                // The input field is initialised late, so reaching this point before it is set
                // throws instead of going on with null.
                if (editText == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("scrivi");
                    throw null;
                }
                String text = editText.getText().toString().trim();
                // Empty or whitespace-only input shows a hint toast, and nothing is cleared or
                // queued.
                if (text.length() == 0) {
                    AssistantToolsKt.showToast(centralinoActivity, "Scrivi qualcosa");
                    break;
                } else {
                    TextView textView = centralinoActivity.inputField;
                    if (textView == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("scrivi");
                        throw null;
                    }
                    // The field is cleared before enqueueing, so the trimmed local copy is the
                    // only thing passed to the queue.
                    textView.setText("");
                    ArrayList arrayList = SpeechQueue.queue;
                    SpeechQueue.enqueue(centralinoActivity, chat.id, text, null);
                    AssistantToolsKt.showToast(centralinoActivity, "Mandato");
                    break;
                }
            case 2: {
                centralinoActivity.setCallState(chat, false);
                break;
            }
            // Any code other than 0, 1 or 2 lands here and sets the call state to true.
            default: {
                centralinoActivity.setCallState(chat, true);
                break;
            }
        }
        return unit;
    }
}
