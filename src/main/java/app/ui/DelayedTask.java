package app.ui;

import android.graphics.drawable.GradientDrawable;
import android.widget.TextView;

import com.telravan.assistant.odoo.CercaActivity;
import com.telravan.assistant.odoo.ChatBubbleService;

import java.util.ArrayList;

import kotlin.concurrent.ThreadsKt;

/**
 * A runnable posted with a delay; kind picks the job. Kind 0: the voice orb's colour back after
 * its flash (UiCallback kind 0). Kind 27: CercaActivity's debounced search. It needs at least two characters, starts a new search generation and
 * searches the selected active WordPress sites off the UI thread (ChatRoundTask branch 0).
 */
public final class DelayedTask implements Runnable {
    public final Object target;
    public final int kind;

    public DelayedTask(CercaActivity activity, int kind) {
        this.target = activity;
        this.kind = kind;
    }

    public DelayedTask(VoiceOrbView orb, ChatBubbleService service) {
        this.target = orb;
        this.kind = 0;
    }

    @Override
    public void run() {
        if (kind == 0) {
            // Kind 0: after the orb's green flash (UiCallback kind 0) the orb gets its usual
            // colour back.
            VoiceOrbView orb = (VoiceOrbView) target;
            if (orb.getBackground() instanceof GradientDrawable) {
                ((GradientDrawable) orb.getBackground()).setColor(AppTheme.colorPrimary);
            }
            return;
        }
        CercaActivity activity = (CercaActivity) target;
        String query = activity.queryField.getText() == null ? "" : activity.queryField.getText().toString().trim();
        if (query.length() < 2) {
            return;
        }
        int generation = ++activity.searchCounter;
        ArrayList<Connection> sites = new ArrayList<>();
        for (Connection c : AssistantHelpers.loadConnections(activity)) {
            if (c.active && c.type == ConnectionType.WORDPRESS && activity.selectedSites.contains(c.id)) {
                sites.add(c);
            }
        }
        activity.resultsLayout.removeAllViews();
        TextView waiting = AssistantToolsKt.buildDescription(activity, sites.isEmpty() ? "Nessun sito spuntato." : "Cerco\u2026");
        activity.resultsLayout.addView(waiting);
        if (!sites.isEmpty()) {
            ThreadsKt.thread(true, false, null, null, -1, new ChatRoundTask(sites, activity, query, generation));
        }
    }
}
