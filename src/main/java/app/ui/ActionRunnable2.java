/*
 * Packs up to five untyped values plus a text and a kind selector so one Runnable class can carry
 * three different jobs; run switches on kind and casts the fields back to the types that branch
 * expects. Kind 0 grows a reply bubble in ChatBollaActivity, kind 1 reports a connection result in
 * ConnessioniActivity, and any other kind hands a transcript or an error to two callbacks. The
 * casts succeed only if the constructor received the objects in the positions its kind reads.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.TextView;

import com.telravan.assistant.odoo.ChatBollaActivity;
import com.telravan.assistant.odoo.ConnessioniActivity;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class ActionRunnable2 implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;
    public final String text;
    public final Object third;
    public final Object fourth;
    public final Object fifth;

    public ActionRunnable2(Object first, Object second, String text, Object third, Object fourth, Object fifth, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.text = text;
        this.third = third;
        this.fourth = fourth;
        this.fifth = fifth;
    }

    /**
     * Shortcut for kind 0; it stores textView in fifth and otherActivity in fourth, which is where
     * the kind 0 branch reads them, so argument order and field order differ.
     */
    public ActionRunnable2(kotlin.jvm.internal.Ref.ObjectRef ref, String text, kotlin.jvm.internal.Ref.ObjectRef bubbleRef, ChatBollaActivity chatBollaActivity, TextView textView, ChatBollaActivity otherActivity) {
        this.kind = 0;
        this.first = ref;
        this.text = text;
        this.second = bubbleRef;
        this.third = chatBollaActivity;
        this.fifth = textView;
        this.fourth = otherActivity;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                kotlin.jvm.internal.Ref.ObjectRef ref = (kotlin.jvm.internal.Ref.ObjectRef) this.first;
                kotlin.jvm.internal.Ref.ObjectRef bubbleRef = (kotlin.jvm.internal.Ref.ObjectRef) this.second;
                ChatBollaActivity chatBollaActivity = (ChatBollaActivity) this.third;
                TextView textView = (TextView) this.fifth;
                ChatBollaActivity otherActivity = (ChatBollaActivity) this.fourth;
                ((StringBuilder) ref.element).append(this.text);
                // The bubble is created on the first run and kept in bubbleRef for later runs; a
                // missing chat throws here, and if addBubble returns null the next run tries again
                // while setText is skipped.
                if (bubbleRef.element == null) {
                    Chat chat = chatBollaActivity.chat;
                    if (chat == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("chat");
                        throw null;
                    }
                    bubbleRef.element = chatBollaActivity.addBubble(chat.name, "");
                }
                TextView bubble = (TextView) bubbleRef.element;
                if (bubble != null) {
                    bubble.setText(((StringBuilder) ref.element).toString());
                }
                ChatBollaActivity.appendMessageView(textView, otherActivity, textView.getText().toString());
                return;
            case 1:
                final ConnessioniActivity connessioniActivity = (ConnessioniActivity) this.first;
                final Connection odooAccount = (Connection) this.second;
                AreaInfo areaInfo = (AreaInfo) this.third;
                Chat linkedChat = (Chat) this.fourth;
                Chat readyChat = (Chat) this.fifth;
                String accountName = odooAccount.name;
                AlertDialog.Builder positiveButton = AssistantToolsKt.newAlertBuilder(connessioniActivity).setTitle(accountName).setMessage(this.text).setPositiveButton("Chiudi", null);
                Intrinsics.checkNotNullExpressionValue(positiveButton, "setPositiveButton(...)");
                AssistantToolsKt.showStyledDialog(positiveButton);
                // At most one toast follows the dialog, checked in the order area, linked chat,
                // ready chat; with all three null only the dialog shows.
                if (areaInfo != null) {
                    AssistantToolsKt.showToast(connessioniActivity, "Area " + areaInfo.label + " attiva: la trovi nel menu");
                    return;
                } else if (linkedChat != null) {
                    AssistantToolsKt.showToast(connessioniActivity, "Casa collegata alla chat " + linkedChat.name);
                    return;
                } else if (readyChat != null) {
                    AssistantToolsKt.showToast(connessioniActivity, "Chat " + readyChat.name + " pronta");
                    return;
                } else {
                    return;
                }
            default:
                Activity activity = (Activity) this.second;
                String previous = (String) this.third;
                kotlin.jvm.functions.Function2 onText = (kotlin.jvm.functions.Function2) this.fourth;
                kotlin.jvm.functions.Function2 onError = (kotlin.jvm.functions.Function2) this.fifth;
                Object result = this.first;
                // A result that is not an e9.f instance is taken as the transcript string; a blank
                // transcript is neither saved nor reported.
                if (!(result instanceof e9.f)) {
                    String transcript = (String) result;
                    if (!StringsKt.isBlank(transcript)) {
                        AssistantHelpers.saveTranscript(activity, this.text, transcript);
                        // onText fires only for changed text: with previous "ciao" and transcript
                        // "ciao" the transcript is still saved but onText is not called.
                        if (!transcript.equals(previous)) {
                            onText.invoke(transcript, Boolean.FALSE);
                        }
                    }
                }
                // The error check runs after the transcript branch in every case, and its Boolean
                // tells onError whether previous was non-null.
                Throwable error = e9.g_2.a(result);
                if (error != null) {
                    onError.invoke(error, Boolean.valueOf(previous != null));
                }
                return;
        }
    }
}
