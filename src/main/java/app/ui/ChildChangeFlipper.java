/*
 * A ViewFlipper that reports the shown child's index to its callback after each setDisplayedChild
 * call.
 */
package app.ui;

import android.app.Activity;
import android.widget.ViewFlipper;

public final class ChildChangeFlipper extends ViewFlipper {
    public final ChatRowCallback listener;

    public ChildChangeFlipper(Activity activity, ChatRowCallback listener) {
        super(activity);
        this.listener = listener;
    }

    @Override // android.widget.ViewAnimator
    public void setDisplayedChild(int i) {
        super.setDisplayedChild(i);
        // The index is read back because ViewAnimator wraps out-of-range requests: with three
        // children, asking for 3 reports 0 and asking for -1 reports 2.
        this.listener.invoke(getDisplayedChild());
    }
}
