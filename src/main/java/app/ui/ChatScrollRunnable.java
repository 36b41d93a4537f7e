/*
 * Runnable that performs one action on a ChatBollaActivity, chosen by the kind given at
 * construction. Kinds 0, 4, 6, 7 and 8, and every value without its own case, scroll the
 * conversation to the bottom. Kind 1 refreshes if changed, 3 rebuilds the header at the top of
 * contentLayout, and 5 sends the current message. Kind 2 flushes the queued messages into one
 * background request. The scroll kinds throw if scrollView has not been assigned yet, so they only
 * work once the activity has built its layout.
 */
package app.ui;

import android.speech.tts.TextToSpeech;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.telravan.assistant.odoo.ChatBollaActivity;

import java.util.ArrayList;
import java.util.ListIterator;
import kotlin.jvm.internal.Intrinsics;
import kotlin.concurrent.ThreadsKt;
import kotlin.text.StringsKt;
import kotlin.collections.CollectionsKt;

public final class ChatScrollRunnable implements Runnable {
    public final int kind;
    public final ChatBollaActivity activity;

    public ChatScrollRunnable(ChatBollaActivity chatBollaActivity, int i) {
        this.kind = i;
        this.activity = chatBollaActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.kind;
        ChatBollaActivity chatBollaActivity = this.activity;
        switch (i) {
            case 0:
                ScrollView scrollView = chatBollaActivity.scrollView;
                if (scrollView == null) {
                    // Kotlin's lateinit check throws UninitializedPropertyAccessException naming
                    // the property; the throw null after it is never reached.
                    Intrinsics.throwUninitializedPropertyAccessException("scorri");
                    throw null;
                }
                // 130 is View.FOCUS_DOWN, so the view scrolls to its bottom edge.
                scrollView.fullScroll(130);
                break;
            case 1:
                chatBollaActivity.refreshIfChanged();
                break;
            case 2:
                // Merges the queued messages into one prompt and sends it in the background.
                if (!chatBollaActivity.responding && !chatBollaActivity.messages.isEmpty()) {
                    // The batch is copied before the queue is cleared, so anything queued while
                    // this send runs goes into the next batch.
                    ArrayList arrayList = new ArrayList(chatBollaActivity.messages);
                    chatBollaActivity.messages.clear();
                    // The message count is taken before the thread starts and passed to the send
                    // task unchanged.
                    int i6 = chatBollaActivity.messageCount;
                    // Set before the thread starts, so another run of this kind during the send
                    // returns at the check above.
                    chatBollaActivity.responding = true;
                    String str;
                    // A single message is sent as its a field unchanged. Two or more become
                    // numbered lines, each being two spaces, the 1-based number, a period, a space
                    // and the a field, placed between a fixed preamble and a closing instruction.
                    // For example, messages A and B give "  1. A" and "  2. B".
                    if (arrayList.size() == 1) {
                        str = (String) ((e9.e_2) CollectionsKt.last(arrayList)).a;
                    } else {
                        ArrayList arrayList2 = new ArrayList(CollectionsKt.collectionSizeOrDefault(arrayList, 10));
                        int size = arrayList.size();
                        for (int j = 0; j < size; j++) {
                            arrayList2.add("  " + (j + 1) + ". " + ((e9.e_2) arrayList.get(j)).a);
                        }
                        str = a7.n_2.k("Ti ho scritto piu' cose di seguito:\n", f9.k_2.P(arrayList2, "\n", null, null, null, 62), "\nSono un unico pensiero che si e' corretto: dove si contraddicono vale l'ULTIMA. Non fare quello che ho ritirato.");
                    }
                    // Walks the batch from the end and stops at the first element whose b field is
                    // non-null, so the newest such value wins. If none has one, obj and then str2
                    // stay null.
                    ListIterator it = arrayList.listIterator(arrayList.size());
                    Object obj;
                    while (true) {
                        if (!it.hasPrevious()) {
                            obj = null;
                            break;
                        }
                        obj = it.previous();
                        if (((e9.e_2) obj).b != null) {
                            break;
                        }
                    }
                    e9.e_2 pair = (e9.e_2) obj;
                    String str2 = pair != null ? (String) pair.b : null;
                    TextToSpeech textToSpeech = VoiceController.tts;
                    String str3 = VoiceController.spokenText;
                    // Takes the first spokenOffset characters of spokenText and trims them. take
                    // returns the whole string when the offset is past its end, and throws
                    // IllegalArgumentException if the offset is negative.
                    String obj2 = StringsKt.trim(StringsKt.take(str3, VoiceController.spokenOffset)).toString();
                    // The placeholder bubble is added on the calling thread before the send starts
                    // and is handed to the task.
                    TextView bubble = chatBollaActivity.addBubble("sistema", "\u2026");
                    // Starts ChatSendTask at once on a new non-daemon thread, so the call returns
                    // without waiting for the reply.
                    ThreadsKt.thread(true, false, null, null, -1, new ChatSendTask(chatBollaActivity, obj2, str2, str, i6, bubble));
                    break;
                }
                break;
            case 3:
                ViewGroup viewGroup = chatBollaActivity.contentLayout;
                if (viewGroup != null) {
                    // Child 0 is replaced with a freshly built header at full width and wrap
                    // height. On an empty layout, removeViewAt fails before the header is added.
                    viewGroup.removeViewAt(0);
                    viewGroup.addView(chatBollaActivity.buildHeader(), 0, new LinearLayout.LayoutParams(-1, -2));
                    break;
                }
                break;
            case 4:
                ScrollView scrollView2 = chatBollaActivity.scrollView;
                if (scrollView2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("scorri");
                    throw null;
                }
                scrollView2.fullScroll(130);
                break;
            case 5:
                chatBollaActivity.sendMessage();
                break;
            case 6:
                ScrollView scrollView3 = chatBollaActivity.scrollView;
                if (scrollView3 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("scorri");
                    throw null;
                }
                scrollView3.fullScroll(130);
                break;
            case 7:
                ScrollView scrollView4 = chatBollaActivity.scrollView;
                if (scrollView4 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("scorri");
                    throw null;
                }
                scrollView4.fullScroll(130);
                break;
            case 8:
                ScrollView scrollView5 = chatBollaActivity.scrollView;
                if (scrollView5 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("scorri");
                    throw null;
                }
                scrollView5.fullScroll(130);
                break;
            default:
                ScrollView scrollView6 = chatBollaActivity.scrollView;
                if (scrollView6 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("scorri");
                    throw null;
                }
                scrollView6.fullScroll(130);
                break;
        }
    }
}
