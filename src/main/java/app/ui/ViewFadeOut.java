/*
 * Runs one of two view steps, chosen by which constructor was used. The (TextView, FrameLayout)
 * form waits 420 ms, fades the label out over 220 ms, and at the end runs the (FrameLayout,
 * TextView) form, which removes the label from its container. The label therefore disappears about
 * 640 ms after the fade starts.
 */
package app.ui;

import android.widget.FrameLayout;
import android.widget.TextView;

public final class ViewFadeOut implements Runnable {
    public final int mode;
    public final FrameLayout container;
    public final TextView view;

    public ViewFadeOut(FrameLayout frameLayout, TextView textView) {
        this.mode = 1;
        this.container = frameLayout;
        this.view = textView;
    }

    @Override
    public final void run() {
        int i = this.mode;
        TextView textView = this.view;
        FrameLayout frameLayout = this.container;
        // Mode 0 comes only from the (TextView, FrameLayout) constructor; any other mode removes
        // the view.
        switch (i) {
            case 0:
                // Fade the label out, then remove it from its container
                textView.animate().alpha(0.0f).setStartDelay(420L).setDuration(220L).withEndAction(new ViewFadeOut(frameLayout, textView)).start();
                break;
            default:
                frameLayout.removeView(textView);
                break;
        }
    }

    public ViewFadeOut(TextView textView, FrameLayout frameLayout) {
        this.mode = 0;
        this.view = textView;
        this.container = frameLayout;
    }
}
