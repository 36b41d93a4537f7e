package app.reaction;

import android.widget.TextView;

import app.runner.TextFormat;
import app.ui.AppTheme;
import app.ui.SocialFeed;

/**
 * Shows the reaction counter of a board card after the reader reacted (kind 2, BachecaSaveAction),
 * drawn as DispatchTask kind 8 draws it: the emoji of the reader's reaction (or a white heart) and
 * the count.
 */
public final class ReactionRunnable implements Runnable {
    public final TextView view;
    public final int count;
    public final String mine;
    public final int kind;

    public ReactionRunnable(TextView view, int count, String mine, int kind) {
        this.view = view;
        this.count = count;
        this.mine = mine;
        this.kind = kind;
    }

    @Override
    public void run() {
        String emoji = null;
        for (Object entry : SocialFeed.reactions) {
            if (((e9.e_2) entry).a.equals(mine)) {
                emoji = (String) ((e9.e_2) entry).b;
                break;
            }
        }
        view.setText((emoji == null ? "\ud83e\udd0d" : emoji) + (count > 0 ? TextFormat.withCount(count, "  ") : "  Reazione"));
        if (mine != null) {
            view.setTextColor(AppTheme.colorPrimary);
        }
    }
}
