/*
 * Scrolls a HorizontalScrollView one pixel per step, forward or back, over content split into
 * pageCount equal pages. Each run reposts itself on the activity's handler after 16 ms, so a
 * single post keeps it going.
 */
package app.ui;

import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.telravan.assistant.odoo.BachecaActivity;

public final class AutoScroller implements Runnable {
    public final int pageCount;
    public final LinearLayout content;
    public final HorizontalScrollView scrollView;
    public final boolean forward;

    public final BachecaActivity activity;

    public AutoScroller(LinearLayout content, int pageCount, BachecaActivity activity, HorizontalScrollView scrollView, boolean forward) {
        this.content = content;
        this.pageCount = pageCount;
        this.activity = activity;
        this.scrollView = scrollView;
        this.forward = forward;
    }

    @Override
    public final void run() {
        int width = this.content.getWidth() / this.pageCount;
        // A zero width, as before layout, or a refresh in progress skips the move but not the
        // repost.
        if (width > 0 && !this.activity.refreshing) {
            int scrollX = this.scrollView.getScrollX() + (this.forward ? 1 : -1);
            // Wrap around within the repeated content so the scroll looks endless.
            if (scrollX >= width * 2) {
                scrollX -= width;
            }
            if (scrollX <= 0) {
                scrollX += width;
            }
            this.scrollView.scrollTo(scrollX, 0);
        }
        this.activity.handler.postDelayed(this, 16L);
    }
}
