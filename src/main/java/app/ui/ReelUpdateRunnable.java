package app.ui;

import com.telravan.assistant.odoo.ReelActivity;
import kotlin.collections.CollectionsKt;

/**
 * Posted on ReelActivity's main handler. Kind 0 opens the video of the current page (after the
 * first layout). Taps post kind 1 (two or more taps: a vote on the current clip, sent to the SoWay
 * reel feed off the UI thread and shown by UiCallback kind 11) or kind 2 (a single tap, which only
 * ends the tap count). Kinds 1 and 2 reset the tap counter.
 */
public final class ReelUpdateRunnable implements Runnable {
    public final ReelActivity activity;
    public final int kind;

    public ReelUpdateRunnable(ReelActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        final ReelActivity activity = this.activity;
        if (kind == 0) {
            activity.attivaPagina(activity.pager.getCurrentItem());
            return;
        }
        activity.currentPage = 0;
        if (kind != 1) {
            return;
        }
        final Clip clip = (Clip) CollectionsKt.getOrNull(activity.reels, activity.pager.getCurrentItem());
        if (clip == null) {
            return;
        }
        new Thread(() -> {
            Object result;
            try {
                result = SowayUtils.reelFeed(activity, "vota", SowayUtils.postReference(clip).put("voto", 1)).optInt("voto");
            } catch (Throwable th) {
                result = w8.a_2.h(th);
            }
            activity.runOnUiThread(new UiCallback(result, 11, activity));
        }).start();
    }
}
