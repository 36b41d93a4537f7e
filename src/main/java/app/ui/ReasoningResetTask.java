/*
 * Resets the per-round state of a streamed chat reply before a new round starts. It collapses the
 * previous reasoning section, clears the reasoning and tool references, and puts fresh builders in
 * place for the answer and the results, all through Ref holders shared with the code that fills
 * them. From the second round on, it also adds a status line.
 */
package app.ui;

import android.view.View;
import android.widget.TextView;

import com.telravan.assistant.odoo.ChatBollaActivity;

import kotlin.jvm.internal.Ref;

public final class ReasoningResetTask implements Runnable {
    public final ChatBollaActivity activity;
    public final Ref.ObjectRef answerBuilderHolder;
    public final int round;
    public final Ref.ObjectRef reasoningHolder;
    public final Ref.ObjectRef resultBuilderHolder;
    public final TextView statusView;
    public final Ref.ObjectRef toolHolder;

    public ReasoningResetTask(Ref.ObjectRef reasoningHolder, Ref.ObjectRef answerBuilderHolder, Ref.ObjectRef toolHolder, Ref.ObjectRef resultBuilderHolder, int round, ChatBollaActivity chatBollaActivity, TextView textView, ChatBollaActivity ownerActivity) {
        this.reasoningHolder = reasoningHolder;
        this.answerBuilderHolder = answerBuilderHolder;
        this.toolHolder = toolHolder;
        this.resultBuilderHolder = resultBuilderHolder;
        this.round = round;
        this.activity = ownerActivity;
        this.statusView = textView;
    }

    @Override // java.lang.Runnable
    public final void run() {
        Ref.ObjectRef ref = this.reasoningHolder;
        View reasoningView = (View) ref.element;
        if (reasoningView != null) {
            ChatBollaActivity.collapseSection(reasoningView, "Ragionamento");
        }
        // Clearing the holder after collapsing means a later run finds no view and does not
        // collapse the same section again.
        ref.element = null;
        this.answerBuilderHolder.element = new StringBuilder();
        this.toolHolder.element = null;
        this.resultBuilderHolder.element = new StringBuilder();
        int currentRound = this.round;
        // Round 1 adds no status line; for example, round 3 appends "giro 3: rileggo i
        // risultati…".
        if (currentRound > 1) {
            ChatBollaActivity.appendMessageView(this.statusView, this.activity, "giro " + currentRound + ": rileggo i risultati…");
        }
    }
}
