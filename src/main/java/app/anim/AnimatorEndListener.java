package app.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.WindowManager;

import com.telravan.assistant.odoo.ChatBubbleService;

/**
 * Runs when an animation ends; kind 2: the orb's snap to the side of the screen is over, so the
 * orb is laid out once more at the position the animation left in params.
 */
public final class AnimatorEndListener extends AnimatorListenerAdapter {
    public final ChatBubbleService service;
    public final int kind;
    public final WindowManager.LayoutParams params;

    public AnimatorEndListener(ChatBubbleService service, int kind, WindowManager.LayoutParams params) {
        this.service = service;
        this.kind = kind;
        this.params = params;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        try {
            service.windowManager.updateViewLayout(service.bubbleView, params);
        } catch (Throwable ignored) {
            // The orb is off the screen already.
        }
    }
}
