/*
 * Lets the user drag the floating reader overlay. A touch-down records where the finger and window
 * start, and a move past 12 px on either axis starts a drag that shifts the window by the finger's
 * offset. Lifting or cancelling clamps the window inside the screen and saves its position. The
 * Ref holders keep this state between events.
 */
package app.ui;

import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewManager;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.telravan.assistant.odoo.LettoreService;

import errors.ErrorHandler;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.ranges.RangesKt;

public final class DragTouchListener implements View.OnTouchListener {
    public final LettoreService $service;
    public final Ref.IntRef startWinX;
    public final Ref.IntRef startWinY;
    public final Ref.BooleanRef moved;
    /**
     * The overlay's window parameters, edited in place so that each updateViewLayout call applies
     * the new x and y.
     */
    public final WindowManager.LayoutParams $params;
    public final Ref.FloatRef startRawX;
    public final Ref.FloatRef startRawY;
    public final int screenWidth;
    public final int viewWidth;
    public final int screenHeight;
    public final int viewHeight;
    public final LinearLayout $overlay;
    public final SharedPreferences $prefs;

    public DragTouchListener(Ref.FloatRef startRawX, Ref.FloatRef startRawY, Ref.IntRef startWinX, WindowManager.LayoutParams layoutParams, Ref.IntRef startWinY, Ref.BooleanRef moved, LettoreService lettoreService, int screenWidth, int viewWidth, int screenHeight, int viewHeight, SharedPreferences sharedPreferences, LinearLayout linearLayout) {
        this.startRawX = startRawX;
        this.startRawY = startRawY;
        this.startWinX = startWinX;
        this.$params = layoutParams;
        this.startWinY = startWinY;
        this.moved = moved;
        this.$service = lettoreService;
        this.screenWidth = screenWidth;
        this.viewWidth = viewWidth;
        this.screenHeight = screenHeight;
        this.viewHeight = viewHeight;
        this.$prefs = sharedPreferences;
        this.$overlay = linearLayout;
    }

    @Override // android.view.View.OnTouchListener
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        WindowManager.LayoutParams layoutParams = this.$params;
        int action = motionEvent.getAction();
        Ref.FloatRef floatRef = this.startRawX;
        // ACTION_DOWN: returning false leaves the event to the view, so a tap that never moves is
        // handled as usual.
        if (action == 0) {
            floatRef.element = motionEvent.getRawX();
            this.startRawY.element = motionEvent.getRawY();
            this.startWinX.element = layoutParams.x;
            this.startWinY.element = layoutParams.y;
            this.moved.element = false;
            return false;
        }
        LinearLayout linearLayout = this.$overlay;
        LettoreService lettoreService = this.$service;
        boolean handled = true;
        // ACTION_UP (1) and ACTION_CANCEL (3) both fall through to the end-of-drag code below; any
        // other action returns false.
        if (action != 1) {
            if (action == 2) {
                // Start dragging once the finger has moved past the 12px threshold on either axis
                if (this.moved.element || !(Math.abs(motionEvent.getRawX() - this.startRawX.element) < 12.0f) || !(Math.abs(motionEvent.getRawY() - this.startRawY.element) < 12.0f)) {
                    this.moved.element = true;
                    // The window follows the finger's total offset since the down event, e.g. a
                    // window that started at x=100 with the finger at 50 sits at x=130 when the
                    // finger reaches 80.
                    layoutParams.x = this.startWinX.element + ((int) (motionEvent.getRawX() - this.startRawX.element));
                    layoutParams.y = this.startWinY.element + ((int) (motionEvent.getRawY() - this.startRawY.element));
                    try {
                        ViewManager viewManager = lettoreService.wm;
                        if (viewManager == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("wm");
                            throw null;
                        }
                        // Before the service has set wm, the check throws; the error is reported,
                        // and the event still counts as handled.
                        viewManager.updateViewLayout(linearLayout, layoutParams);
                        return handled;
                    } catch (Throwable error) {
                        ErrorHandler.report(error);
                        return handled;
                    }
                }
                return false;
            }
            if (action != 3) {
                return false;
            }
        }
        if (this.moved.element) {
            // Clamping keeps the whole overlay on screen: with a 1080 px screen and a 300 px view,
            // x ends up in 0..780, and the max with 0 keeps the range valid when the view is wider
            // than the screen.
            layoutParams.x = RangesKt.coerceIn(layoutParams.x, 0, Math.max(0, this.screenWidth - this.viewWidth));
            layoutParams.y = RangesKt.coerceIn(layoutParams.y, 0, Math.max(0, this.screenHeight - this.viewHeight));
            try {
                ViewManager viewManager2 = lettoreService.wm;
                if (viewManager2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("wm");
                    throw null;
                }
                viewManager2.updateViewLayout(linearLayout, layoutParams);
            } catch (Throwable error) {
                ErrorHandler.report(error);
            }
            // The clamped position is saved as lettore_x and lettore_y, but only when a drag
            // happened.
            this.$prefs.edit().putInt("lettore_x", layoutParams.x).putInt("lettore_y", layoutParams.y).apply();
        }
        // Returning the moved flag consumes the release only after a drag, so a plain tap is not
        // swallowed.
        handled = this.moved.element;
        return handled;
    }
}
