/*
 * A horizontal scroll view that sets the board activity's refreshing flag while a finger is down
 * on it and clears it on lift or cancel. It leaves the decision to intercept to the superclass.
 */
package app.ui;

import android.view.MotionEvent;
import android.widget.HorizontalScrollView;


import com.telravan.assistant.odoo.BachecaActivity;
import kotlin.jvm.internal.Intrinsics;

public final class TouchScrollView extends HorizontalScrollView {

    public final BachecaActivity activity;

    public TouchScrollView(BachecaActivity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent e) {
        Intrinsics.checkNotNullParameter(e, "e");

        // Action 0 is ACTION_DOWN, the start of a gesture.
        if (e.getAction() == 0) {
            BachecaActivity bacheca = this.activity;
            bacheca.refreshing = true;
        }

        // Actions 1 and 3 are ACTION_UP and ACTION_CANCEL; handling cancel as well keeps a gesture
        // taken over by a parent from leaving the flag set.
        if (e.getAction() == 1 || e.getAction() == 3) {
            BachecaActivity bacheca = this.activity;
            bacheca.refreshing = false;
        }

        // The superclass decides interception, so scrolling works as usual.
        return super.onInterceptTouchEvent(e);
    }
}
