package app.ui;

import android.widget.LinearLayout;

import com.telravan.assistant.odoo.BachecaActivity;

public final class ScrollOnLayoutTask implements Runnable {
    public final LinearLayout container;
    public final int columns;
    public final boolean instant;
    public final TouchScrollView scroller;
    public final BachecaActivity activity;

    public ScrollOnLayoutTask(LinearLayout container, int columns, boolean instant, TouchScrollView scroller, BachecaActivity activity) {
        this.container = container;
        this.columns = columns;
        this.instant = instant;
        this.scroller = scroller;
        this.activity = activity;
    }

    @Override
    public void run() {
        // One column's width: a 900 px container with 3 columns gives 300. A columns value of 0
        // throws ArithmeticException.
        int saltoIniziale = this.container.getWidth() / this.columns;

        // Unless instant, starts one column in; skipped while the container has no width yet.
        if (saltoIniziale > 0 && !this.instant) {
            this.scroller.scrollTo(saltoIniziale, 0);
        }

        Runnable loop = new AutoScroller(this.container, this.columns, this.activity, this.scroller, this.instant);
        // Starts the auto-scroll loop after 16 ms, about one frame at 60 Hz.
        this.activity.handler.postDelayed(loop, 16L);
    }
}
