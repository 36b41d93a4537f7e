/*
 * Hands each streamed text fragment to the UI thread by posting a StreamingBubbleUpdater. The
 * updater carries the fragment together with the activity, the partial and full text refs, the
 * message list and the target TextView. These objects are fixed at construction and reused on
 * every call, so each fragment's update sees what earlier updates left in the refs and the list.
 */
package app.ui;

import android.widget.TextView;

import kotlin.jvm.internal.Ref;

import com.telravan.assistant.odoo.ChatBollaActivity;

import java.util.ArrayList;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class UiMessageHandler implements Function1 {

    public final ChatBollaActivity activity;
    /**
     * The same ObjectRef instances are passed to every updater, so a value one updater stores in
     * them is what later fragments read.
     */
    public final Ref.ObjectRef partRef;
    public final Ref.ObjectRef fullRef;
    public final ArrayList messages;
    public final TextView view;
    public final ChatBollaActivity screen;

    public UiMessageHandler(ChatBollaActivity activity, Ref.ObjectRef partRef, Ref.ObjectRef fullRef, ArrayList messages,
                            TextView view, ChatBollaActivity screen) {
        this.activity = activity;
        this.partRef = partRef;
        this.fullRef = fullRef;
        this.messages = messages;
        this.view = view;
        this.screen = screen;
    }

    @Override
    public final Object invoke(Object frammento) {
        String fragment = (String) frammento;
        // A null fragment throws here, before anything is posted.
        Intrinsics.checkNotNullParameter(fragment, "frammento");

        Ref.ObjectRef partRef = this.partRef;
        Ref.ObjectRef fullRef = this.fullRef;
        ChatBollaActivity context = this.activity;
        ArrayList msgList = this.messages;
        TextView textView = this.view;
        ChatBollaActivity screen = this.screen;

        // runOnUiThread runs the updater at once when already on the UI thread and otherwise
        // queues it, and queued updates run in the order they were posted.
        context.runOnUiThread(new StreamingBubbleUpdater(partRef, fragment, fullRef, context, msgList, textView, screen));

        return Unit.INSTANCE;
    }
}
