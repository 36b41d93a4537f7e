package app.ui;

import android.view.View;
import android.widget.TextView;

import com.telravan.assistant.odoo.ChatBollaActivity;

import java.util.ArrayList;

import kotlin.jvm.internal.Ref;

/**
 * The end of one turn on the chat screen: the status line goes away, the reply is shown (in the
 * answer bubble the stream made, or a new one, with a card for a stream it links to) unless the turn was cancelled, the reasoning
 * sections close, and the messages queued meanwhile are sent.
 */
public final class BubbleRefreshRunnable implements Runnable {
    public final TextView status;
    public final boolean cancelled;
    public final Ref.ObjectRef answerBubble;
    public final ArrayList sections;
    public final ChatBollaActivity activity;
    public final Ref.ObjectRef answerText;
    public final String reply;

    public BubbleRefreshRunnable(TextView status, boolean cancelled, Ref.ObjectRef answerBubble, ArrayList sections, ChatBollaActivity activity, Ref.ObjectRef answerText, String reply) {
        this.status = status;
        this.cancelled = cancelled;
        this.answerBubble = answerBubble;
        this.sections = sections;
        this.activity = activity;
        this.answerText = answerText;
        this.reply = reply;
    }

    @Override
    public void run() {
        ChatBollaActivity activity = this.activity;
        activity.flusso.removeView(this.status);
        if (!this.cancelled) {
            TextView bubble = (TextView) this.answerBubble.element;
            if (bubble == null) {
                activity.addBubble(activity.chat.name, this.reply);
            } else {
                bubble.setText(this.reply);
            }
            activity.showResultCard(this.reply);
        }
        for (Object section : this.sections) {
            ChatBollaActivity.collapseSection((View) section, "Ragionamento");
        }
        activity.responding = false;
        new ChatScrollRunnable(activity, 2).run();
    }
}
