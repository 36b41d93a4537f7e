package app.toggle;

import android.widget.TextView;

/**
 * Shows on the UI thread whether the author is now followed. Kind 1 (BachecaSaveAction): the
 * follow button of a board card.
 */
public final class ToggleRunnable implements Runnable {
    public final boolean followed;
    public final TextView view;
    public final int kind;

    public ToggleRunnable(boolean followed, TextView view, int kind) {
        this.followed = followed;
        this.view = view;
        this.kind = kind;
    }

    @Override
    public void run() {
        view.setText(followed ? "Segui gi\u00e0 \u2713" : "Segui");
        view.setEnabled(!followed);
    }
}
