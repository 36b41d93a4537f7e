/*
 * Drives the floating chat bubble, which is a window added through the service's window manager. A
 * press records where the finger and the window started and shrinks the bubble. Moving past a
 * small threshold turns the gesture into a drag that moves the window. Release or cancel restores
 * the size and either snaps a dragged bubble to the nearer screen edge or, for a plain release,
 * counts quick taps. Tap timing, the pending task and the "ascolto_spento" microphone switch live
 * on ChatBubbleService and in its "soway_deposito" preferences, and three quick taps flip that
 * switch.
 */
package app.ui;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewManager;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.Toast;

import app.anim.AnimatorEndListener;
import app.errors.ErrorHandler;
import app.runtime.BoolRef;

import com.telravan.assistant.odoo.ChatBubbleService;
import com.telravan.assistant.odoo.WakeWordService;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;

/**
 * Every field is final, so the per-gesture state (press coordinates, window start position, drag
 * flag) lives in the mutable holder objects passed in. Those values carry over from one event to
 * the next.
 */
public final class BubbleTouchListener implements View.OnTouchListener {
    public final t9.n_2 startRawX;
    public final t9.n_2 startRawY;
    public final t9.o_2 startX;
    public final WindowManager.LayoutParams layoutParams;
    public final t9.o_2 startY;
    /**
     * Cleared on every press and set once movement passes the threshold. It stays set until the
     * next press, so the release is handled as the end of a drag.
     */
    public final BoolRef dragging;
    public final VoiceOrbView bubbleView;
    public final ChatBubbleService service;
    /**
     * Used as both the bubble's width and height in pixels when snapping and clamping.
     */
    public final int size;
    public final GestureDetector gestureDetector;

    public BubbleTouchListener(t9.n_2 startRawX, t9.n_2 startRawY, t9.o_2 startX, WindowManager.LayoutParams layoutParams, t9.o_2 startY, BoolRef dragging, VoiceOrbView bubbleView, ChatBubbleService chatBubbleService, int size, GestureDetector gestureDetector) {
        this.startRawX = startRawX;
        this.startRawY = startRawY;
        this.startX = startX;
        this.layoutParams = layoutParams;
        this.startY = startY;
        this.dragging = dragging;
        this.bubbleView = bubbleView;
        this.service = chatBubbleService;
        this.size = size;
        this.gestureDetector = gestureDetector;
    }

    @Override // android.view.View.OnTouchListener
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        t9.n_2 startRawX = this.startRawX;
        t9.n_2 startRawY = this.startRawY;
        t9.o_2 startX = this.startX;
        WindowManager.LayoutParams layoutParams = this.layoutParams;
        t9.o_2 startY = this.startY;
        BoolRef dragging = this.dragging;
        View bubbleView = this.bubbleView;
        ChatBubbleService chatBubbleService = this.service;
        int size = this.size;
        GestureDetector gestureDetector = this.gestureDetector;
        // The unmasked action is compared with 0 (down), 1 (up), 2 (move) and 3 (cancel). Any
        // other value skips straight to the gesture detector.
        int action = motionEvent.getAction();
        done:
        {
            if (action != 0) {
                if (action != 1) {
                    if (action == 2) {
                        // Each axis needs more than 14 raw pixels. A press at rawX 100 that moves
                        // to 114 is still not a drag, while 115 starts one. Once dragging, every
                        // move updates the window.
                        if (!dragging.value && !(Math.abs(motionEvent.getRawX() - startRawX.a) > 14.0f)
                                && !(Math.abs(motionEvent.getRawY() - startRawY.a) > 14.0f)) {
                            break done;
                        }
                        dragging.value = true;
                        // The new position is the window's start plus the raw finger delta. Raw
                        // coordinates are relative to the screen, so moving the window does not
                        // shift the reference. Example: startX 500 with the finger moved from 200
                        // to 260 gives x 560.
                        layoutParams.x = startX.a + ((int) (motionEvent.getRawX() - startRawX.a));
                        layoutParams.y = startY.a + ((int) (motionEvent.getRawY() - startRawY.a));
                        // If the service has no window manager yet, the property access throws.
                        // The error goes to ErrorHandler, so that move is simply not applied.
                        try {
                            ViewManager viewManager = chatBubbleService.windowManager;
                            if (viewManager != null) {
                                viewManager.updateViewLayout(bubbleView, layoutParams);
                            } else {
                                Intrinsics.throwUninitializedPropertyAccessException("wm");
                                throw null;
                            }
                        } catch (Throwable error) {
                            ErrorHandler.handle(error);
                        }
                        break done;
                    }
                    if (action != 3) {
                        break done;
                    }
                }
                // Up and cancel both reach this point; cancel falls through because only action 3
                // avoids the early exit above.
                bubbleView.animate().scaleX(1.0f).scaleY(1.0f).setDuration(140L).start();
                if (dragging.value) {
                    // Snap the bubble to the nearest side of the screen.
                    int widthPixels = chatBubbleService.getResources().getDisplayMetrics().widthPixels;
                    int heightPixels = chatBubbleService.getResources().getDisplayMetrics().heightPixels;
                    int margin = chatBubbleService.dp(10);
                    int x = layoutParams.x;
                    // Compares the bubble's center with the screen's center. With width 1080 and
                    // size 150, x 400 gives center 475, which is below 540, so the bubble goes
                    // left to margin. x 500 gives 575, so it goes right to 1080 - 150 - margin.
                    int targetX = size / 2 + x >= widthPixels / 2 ? widthPixels - size - margin : margin;
                    // Keeps the bubble at least dp(40) from the top and dp(80) plus its size from
                    // the bottom.
                    int targetY = RangesKt.coerceIn(layoutParams.y, chatBubbleService.dp(40), heightPixels - size - chatBubbleService.dp(80));
                    // The start is read before the animator runs, because the animation rewrites
                    // layoutParams on each frame.
                    int fromX = layoutParams.x;
                    int fromY = layoutParams.y;
                    // The animator only supplies a 0..1 fraction over 260 ms. The start and target
                    // positions go to BubbleAnimationListener.
                    ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
                    animator.setDuration(260L);
                    animator.setInterpolator(new DecelerateInterpolator(1.6f));
                    animator.addUpdateListener(new BubbleAnimationListener(layoutParams, fromX, targetX, fromY, targetY, animator, chatBubbleService, bubbleView));
                    animator.addListener(new AnimatorEndListener(chatBubbleService, 2, layoutParams));
                    animator.start();
                } else if (motionEvent.getAction() == 1) {
                    long currentTimeMillis = System.currentTimeMillis();
                    // A tap within delayMs of the previous one adds to the run, and a slower tap
                    // restarts the count at 1. Example: taps at 0, 200 and 400 ms with a longer
                    // delay reach 3.
                    chatBubbleService.counter = currentTimeMillis - chatBubbleService.lastTime < chatBubbleService.delayMs ? chatBubbleService.counter + 1 : 1;
                    chatBubbleService.lastTime = currentTimeMillis;
                    // Three quick taps toggle the microphone for all chats.
                    if (chatBubbleService.counter >= 3) {
                        // The task queued on the dispatcher's handler is removed and cleared, so
                        // it does not run after the triple tap has been handled.
                        ChatBubbleTask chatBubbleTask = chatBubbleService.pendingTask;
                        if (chatBubbleTask != null) {
                            ((Handler) chatBubbleService.dispatcher.getValue()).removeCallbacks(chatBubbleTask);
                        }
                        chatBubbleService.pendingTask = null;
                        chatBubbleService.counter = 0;
                        // muted holds the state before the toggle. The switch is then written
                        // inverted, so true here means listening is being switched back on.
                        boolean muted = chatBubbleService.getSharedPreferences("soway_deposito", 0).getBoolean("ascolto_spento", false);
                        chatBubbleService.getSharedPreferences("soway_deposito", 0).edit().putBoolean("ascolto_spento", !muted).apply();
                        if (muted) {
                            // apply updates the in-memory preferences at once, so this read sees
                            // the value just written, normally false, and the wake-word service is
                            // started.
                            if (chatBubbleService.getSharedPreferences("soway_deposito", 0).getBoolean("ascolto_spento", false)) {
                                Log.i("WakeWord", "non parto: il microfono e' spento dall'interruttore generale");
                            } else {
                                chatBubbleService.startForegroundService(new Intent(chatBubbleService, (Class<?>) WakeWordService.class));
                            }
                            WakeWordListener.start(chatBubbleService, null);
                        } else {
                            WakeWordListener.stop();
                            chatBubbleService.stopService(new Intent(chatBubbleService, (Class<?>) WakeWordService.class));
                        }
                        // The message reports the new state: listening resumed when it was muted,
                        // microphone off for all chats otherwise.
                        Toast.makeText(chatBubbleService, muted ? "Ascolto riacceso" : "Microfono spento per tutte le chat", Toast.LENGTH_SHORT).show();
                        try {
                            // Installs ChatBubbleAction callbacks of kind 0 and kind 1 on the
                            // wake-word listener and the voice controller after every toggle. A
                            // failure here goes to ErrorHandler and does not undo the toggle
                            // already saved.
                            WakeWordListener.callback = new ChatBubbleAction(chatBubbleService, 0);
                            TextToSpeech tts = VoiceController.tts;
                            VoiceController.pendingReply = new ChatBubbleAction(chatBubbleService, 1);
                        } catch (Throwable error) {
                            ErrorHandler.handle(error);
                        }
                    }
                }
            } else {
                // Press: records the raw finger position and the window position that later moves
                // are measured against.
                startRawX.a = motionEvent.getRawX();
                startRawY.a = motionEvent.getRawY();
                startX.a = layoutParams.x;
                startY.a = layoutParams.y;
                dragging.value = false;
                // Shrinks the bubble as press feedback; the release or cancel branch restores
                // scale 1.0.
                bubbleView.animate().scaleX(0.88f).scaleY(0.88f).setDuration(90L).start();
            }
        }
        // The gesture detector sees every event, so a drag cancels its tap and its long press.
        return gestureDetector.onTouchEvent(motionEvent) || dragging.value;
    }
}
