/*
 * Handles one streamed chunk of reasoning text. Each run appends the chunk to a shared buffer and
 * creates the collapsible "Sta ragionando…" section on the first chunk. It then writes the whole
 * buffer into that section and refreshes the message text view. The buffer and the bubble sit in
 * Ref.ObjectRef holders, so each run sees what earlier runs left.
 */
package app.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import kotlin.jvm.internal.Ref;
import com.telravan.assistant.odoo.ChatBollaActivity;

import java.util.ArrayList;

public final class StreamingBubbleUpdater implements Runnable {

    public final Ref.ObjectRef buffer;
    public final String chunk;
    public final Ref.ObjectRef bubble;
    public final ChatBollaActivity activity;
    public final ArrayList bubbles;
    public final TextView textView;
    public final ChatBollaActivity chatActivity;

    public StreamingBubbleUpdater(final Ref.ObjectRef buffer, final String chunk, final Ref.ObjectRef bubble, final ChatBollaActivity activity, final ArrayList bubbles, final TextView textView, final ChatBollaActivity chatActivity) {
        this.buffer = buffer;
        this.chunk = chunk;
        this.bubble = bubble;
        this.activity = activity;
        this.bubbles = bubbles;
        this.textView = textView;
        this.chatActivity = chatActivity;
    }

    @Override
    public final void run() {
        final Ref.ObjectRef buffer = this.buffer;
        ((StringBuilder) buffer.element).append(this.chunk);
        final Ref.ObjectRef bubble = this.bubble;
        final ChatBollaActivity activity = this.activity;
        // The reasoning bubble is created on the first chunk only.
        if (bubble.element == null) {
            final LinearLayout layout = (LinearLayout) (bubble.element = activity.addCollapsibleSection("Sta ragionando\u2026"));
            // The new section is also added to bubbles, which gives the caller a handle on every
            // section created.
            this.bubbles.add(layout);
        }
        final View view = (View) bubble.element;
        // The whole buffer is written each time, not just the new chunk. For example, chunks "ab"
        // then "cd" display "abcd".
        activity.setExpandedText(view, ((StringBuilder) buffer.element).toString());
        final TextView textView = this.textView;
        final String text = textView.getText().toString();
        ChatBollaActivity.appendMessageView(textView, this.chatActivity, text);
    }
}
