/*
 * Moves a bubble view in a straight line as an animator runs. Each frame writes interpolated
 * coordinates into the shared layout params and applies them through the service's window manager.
 */
package app.ui

import android.animation.ValueAnimator
import android.animation.ValueAnimator.AnimatorUpdateListener
import android.view.View
import android.view.WindowManager
import app.ui.errors.ErrorHandler
import com.telravan.assistant.odoo.ChatBubbleService

internal class BubbleAnimationListener(val layoutParams: WindowManager.LayoutParams, val startX: Int, val endX: Int, val startY: Int, val endY: Int, animator: ValueAnimator, val service: ChatBubbleService, val bubbleView: View) : AnimatorUpdateListener {
    override fun onAnimationUpdate(animator: ValueAnimator) {
        val animatedValue = animator.animatedValue
        // The animated value must be a Float. For example, 0.5 between startX 0 and endX 200 gives
        // x = 100.
        val fraction = animatedValue as Float
        layoutParams.x = ((endX - startX) * fraction + startX).toInt()
        layoutParams.y = ((endY - startY) * fraction + startY).toInt()
        // Layout update errors go to ErrorHandler, so the animation keeps running.
        try {
            service.windowManager.updateViewLayout(bubbleView, layoutParams)
        } catch (e: Throwable) {
            ErrorHandler.handle(e)
        }
    }
}
