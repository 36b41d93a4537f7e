/*
 * Click listener for reel panels that opens a URL through ReelActivity.openSite, with the mode
 * choosing which URL.
 */
package app.ui;

import android.view.View;

import com.telravan.assistant.odoo.ReelActivity;

public final class ReelClickListener implements View.OnClickListener {
    public final int mode;
    public final ReelActivity activity;
    public final Clip reel;

    public ReelClickListener(final ReelActivity activity, final Clip reel, final int mode) {
        this.mode = mode;
        this.activity = activity;
        this.reel = reel;
    }

    @Override
    public final void onClick(final View view) {
        final Clip reel = this.reel;
        final ReelActivity activity = this.activity;
        // Mode 1 opens the author's page. Mode 0 and every other mode open the clip's own link, so
        // the title row and the site button lead to the same place.
        switch (this.mode) {
            case 0: {
                activity.openSite(reel.link);
                return;
            }
            case 1: {
                activity.openSite(reel.authorUrl);
                return;
            }
            default: {
                activity.openSite(reel.link);
                return;
            }
        }
    }
}
