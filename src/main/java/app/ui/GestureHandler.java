/*
 * Shared gesture listener whose behaviour depends on mode: mode 0 serves a ChatBubbleService, mode
 * 1 a ReelActivity, and the wrapper is cast to that type in each branch, so a mismatched pairing
 * fails with ClassCastException on the first gesture. For the bubble, a double tap schedules a
 * delayed task, a long press goes to BubbleActions and a confirmed single tap toggles the panel.
 * For reels, taps advance the page counter and restart its timer, while fast vertical flings open
 * a share or a comments dialog. Gestures a mode does not handle fall back to the framework's
 * defaults.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.telravan.assistant.odoo.ChatBubbleService;
import com.telravan.assistant.odoo.ReelActivity;
import kotlin.Lazy;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import kotlin.concurrent.ThreadsKt;
import kotlin.text.StringsKt;
import kotlin.collections.CollectionsKt;

public final class GestureHandler extends GestureDetector.SimpleOnGestureListener {
    public final ContextWrapper wrapper;
    public final int mode;

    public GestureHandler(ContextWrapper contextWrapper, int mode) {
        this.mode = mode;
        this.wrapper = contextWrapper;
    }

    @Override
    public boolean onDoubleTap(MotionEvent motionEvent) {
        switch (this.mode) {
            case 0:
                Intrinsics.checkNotNullParameter(motionEvent, "e");
                ChatBubbleService chatBubbleService = (ChatBubbleService) this.wrapper;
                Lazy lazyValue = chatBubbleService.dispatcher;
                ChatBubbleTask chatBubbleTask = chatBubbleService.pendingTask;
                // Cancelling the earlier task first means a burst of double taps runs only the
                // last one, delayMs after the final tap.
                if (chatBubbleTask != null) {
                    ((Handler) lazyValue.getValue()).removeCallbacks(chatBubbleTask);
                }
                ChatBubbleTask newTask = new ChatBubbleTask(chatBubbleService, 7);
                // Kept in pendingTask so the next double tap can find and cancel it.
                chatBubbleService.pendingTask = newTask;
                ((Handler) lazyValue.getValue()).postDelayed(newTask, chatBubbleService.delayMs);
                return true;
            case 1:
                // The second tap of a double tap comes here, not to onSingleTapUp: it is counted too.
                return onSingleTapUp(motionEvent);

            default:
                return super.onDoubleTap(motionEvent);
        }
    }

    @Override
    public final boolean onDown(MotionEvent motionEvent) {
        switch (this.mode) {
            default:
                // Every mode returns true, claiming the touch so the detector goes on to report
                // taps, flings and long presses for it.
                Intrinsics.checkNotNullParameter(motionEvent, "e");
                return true;
        }
    }

    @Override
    public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent2, float f, float f2) {
        switch (this.mode) {
            case 1:
                ReelActivity reelActivity = (ReelActivity) this.wrapper;
                ArrayList reels = reelActivity.reels;
                Intrinsics.checkNotNullParameter(motionEvent2, "su");
                // Velocities f (x) and f2 (y) are in pixels per second. With x 400 and y -900: 900
                // is at least 1.5 x 400 = 600 and at least 800, so it counts as an upward fling; x
                // 700 and y 900 fails because 900 < 1050, and false is returned.
                boolean handled;
                // Only fast, mostly vertical flings count: upward asks to share the clip, downward shows its comments.
                if (Math.abs(f2) < Math.abs(f) * 1.5f || Math.abs(f2) < 800.0f) {
                    handled = false;
                } else {
                    // A negative y velocity means the finger moved up the screen.
                    if (f2 < 0.0f) {
                        // getOrNull turns a pager position beyond the reel list into null, which
                        // skips the dialog while the fling is still reported as handled.
                        Clip clip = (Clip) CollectionsKt.getOrNull(reels, reelActivity.pager.getCurrentItem());
                        if (clip != null) {
                            AlertDialog.Builder builder = AssistantToolsKt.newAlertBuilder(reelActivity).setTitle("Condividere questo video?");
                            String title = clip.title;
                            // A blank title falls back to the author's name as the dialog message.
                            AlertDialog.Builder shareBuilder = builder.setMessage(StringsKt.isBlank(title) ? clip.authorName : title)
                                    .setNegativeButton("No", null)
                                    .setPositiveButton("Condividi", new DialogActionListener(reelActivity, 5, clip));
                            AssistantToolsKt.showStyledDialog(shareBuilder);
                        }
                    } else {
                        Clip clip = (Clip) CollectionsKt.getOrNull(reels, reelActivity.pager.getCurrentItem());
                        if (clip != null) {
                            LinearLayout layout = new LinearLayout(reelActivity);
                            layout.setOrientation(LinearLayout.VERTICAL);
                            layout.setPadding(reelActivity.dpToPx(20), reelActivity.dpToPx(16), reelActivity.dpToPx(20), reelActivity.dpToPx(16));
                            TextView loadingView = new TextView(reelActivity);
                            loadingView.setText("Sto leggendo i commenti\u2026");
                            loadingView.setTextColor(Color.parseColor("#666666"));
                            layout.addView(loadingView);
                            AlertDialog.Builder builder = AssistantToolsKt.newAlertBuilder(reelActivity).setTitle("Commenti");
                            ScrollView scrollView = new ScrollView(reelActivity);
                            scrollView.addView(layout);
                            AlertDialog.Builder commentsBuilder = builder.setView(scrollView).setPositiveButton("Chiudi", null);
                            // The dialog is shown with only the placeholder line. ChatTask (kind 10)
                            // then receives both the dialog and the layout that holds that line.
                            AlertDialog dialog = AssistantToolsKt.showStyledDialog(commentsBuilder);
                            // Starts a non-daemon thread at once with default priority, so
                            // ChatTask runs off the UI thread.
                            ThreadsKt.thread(true, false, null, null, -1, new ChatTask(reelActivity, clip, dialog, layout, 10));
                        }
                    }
                    handled = true;
                }
                return handled;

            default:
                return super.onFling(motionEvent, motionEvent2, f, f2);
        }
    }

    @Override
    public void onLongPress(MotionEvent motionEvent) {
        switch (this.mode) {
            case 0:
                Intrinsics.checkNotNullParameter(motionEvent, "e");
                ChatBubbleService chatBubbleService = (ChatBubbleService) this.wrapper;
                BubbleActions.handleLongPress(chatBubbleService);
                break;

            default:
                // Mode 1 keeps the framework default, which does nothing.
                super.onLongPress(motionEvent);
                break;
        }
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
        switch (this.mode) {
            case 0:
                Intrinsics.checkNotNullParameter(motionEvent, "e");
                ChatBubbleService chatBubbleService = (ChatBubbleService) this.wrapper;
                // GestureDetector calls this only after ruling out a double tap, so a double tap
                // never also toggles the panel; nor does the last tap of a triple (count reset to 0).
                if (chatBubbleService.counter > 0) chatBubbleService.togglePanel();
                return true;

            default:
                return super.onSingleTapConfirmed(motionEvent);
        }
    }

    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {
        switch (this.mode) {
            case 1:
                Intrinsics.checkNotNullParameter(motionEvent, "e");
                ReelActivity reelActivity = (ReelActivity) this.wrapper;
                long delay = reelActivity.durataScorrimento;
                // Each tap bumps currentPage; clearing every pending callback and message on
                // mainHandler first leaves only the runnable posted below.
                reelActivity.currentPage++;
                Handler handler = reelActivity.mainHandler;
                handler.removeCallbacksAndMessages(null);
                // Kind 1 from the second counted tap on, kind 2 for the first: from 0, one tap
                // gives 1 and kind 2, a double tap reaches 2 and kind 1, both after
                // durataScorrimento ms.
                ReelUpdateRunnable runnable = reelActivity.currentPage >= 2 ?
                        new ReelUpdateRunnable(reelActivity, 1) :
                        new ReelUpdateRunnable(reelActivity, 2);
                handler.postDelayed(runnable, delay);
                return true;

            default:
                return super.onSingleTapUp(motionEvent);
        }
    }
}
