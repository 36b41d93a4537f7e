/*
 * Full-view animated backdrop drawing a translucent black veil, three overlapping wave bands
 * filled with a sliding gradient, and a dark circle above the centre. onDraw drives the animation
 * itself: each frame advances phase and, while attached is true, requests the next frame with
 * postInvalidateOnAnimation. Attaching to a window therefore starts the loop and detaching stops
 * it. Both Paints are anti-aliased and reused every frame, as is the single Path.
 */
package app.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.view.View;
import kotlin.jvm.internal.Intrinsics;

public final class WaveAnimationView extends View {
    public float phase;
    /**
     * Gates the repost at the end of onDraw, so no frames are requested after the view leaves the
     * window.
     */
    public boolean attached = false;
    public final Paint fillPaint;
    public final Paint outlinePaint;
    public final Path path;
    public final int[] colors;

    public WaveAnimationView(Context context) {
        super(context);
        Path path = new Path();
        this.path = path;
        Paint paint = new Paint(1);
        paint.setStyle(Paint.Style.FILL);
        this.fillPaint = paint;
        Paint paint2 = new Paint(1);
        paint2.setStyle(Paint.Style.FILL);
        this.outlinePaint = paint2;
        this.colors = new int[]{AppTheme.colorPrimary, AppTheme.colorPrimaryDark, AppTheme.colorPrimary, AppTheme.colorSurface};
    }

    @Override // android.view.View
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.attached = true;
        postInvalidateOnAnimation();
    }

    @Override // android.view.View
    public final void onDetachedFromWindow() {
        this.attached = false;
        super.onDetachedFromWindow();
    }

    /* Dims the background, then draws three layered sine waves filled with a sliding gradient. */
    @Override // android.view.View
    public final void onDraw(Canvas canvas) {
        Intrinsics.checkNotNullParameter(canvas, "c");
        float width = getWidth();
        float height = getHeight();
        // A view with no size yet draws nothing and returns before the repost, so its loop pauses
        // until something invalidates it again.
        if (width <= 0.0f || height <= 0.0f) {
            return;
        }
        // Advances by 0.012 per drawn frame, so speed follows the frame rate rather than wall
        // time: about 0.72 per second at 60 frames a second.
        this.phase += 0.012f;
        Paint paint = this.outlinePaint;
        // -16777216 is opaque black, and alpha 120 of 255 leaves it about half transparent.
        paint.setColor(-16777216);
        paint.setAlpha(120);
        canvas.drawRect(0.0f, 0.0f, width, height, paint);
        Paint paint2 = this.fillPaint;
        for (int i = 0; i < 3; i++) {
            float f = i;
            // For band i (0 to 2): spatial factor 1+0.9i, speed factor 1+0.55i, baseline at
            // (0.52+0.13i) of the height, and amplitude (0.055-0.012i) of the height. For example,
            // band 2 sits at 78% of the height with amplitude 3.1%, lower and flatter than band 0
            // at 52% with 5.5%.
            float f2 = (0.9f * f) + 1.0f;
            float f3 = (0.55f * f) + 1.0f;
            float f4 = ((0.13f * f) + 0.52f) * height;
            float f5 = (0.055f - (f * 0.012f)) * height;
            Path path = this.path;
            path.reset();
            // The outline starts at the bottom-left, rises to the baseline, follows the curve,
            // then drops to the bottom-right and closes, so the fill covers everything below the
            // wave.
            path.moveTo(0.0f, height);
            path.lineTo(0.0f, f4);
            int i3 = 0;
            while (true) {
                // i3 runs from 0 to 48 inclusive, giving 49 points; the last lands exactly on the
                // right edge.
                float f6 = (float) i3 / 48;
                float f7 = width * f6;
                float f8 = 3.1f * f6 * f2;
                float sin = (((float) Math.sin((this.phase * f3) + f8)) * f5) + f4;
                float sin2 = (((float) Math.sin((this.phase * f3 * 1.6f) + (7.3f * f6 * f2))) * f5 * 0.45f) + sin;
                // The height is the baseline plus three sines: full amplitude, a faster 0.45
                // share, and a 0.3 share that moves the opposite way because phase is subtracted.
                // The curve can therefore stray at most 1.75 amplitudes from the baseline.
                float sin3 = (((float) Math.sin((1.7f * f6 * f2) - (this.phase * f3 * 0.8f))) * f5 * 0.3f) + sin2;
                path.lineTo(f7, sin3);
                if (i3 == 48) {
                    break;
                }
                i3++;
            }
            path.lineTo(width, height);
            path.close();
            // The offset wraps modulo the width. The gradient spans two widths starting at -width
            // plus the offset, and MIRROR tiling avoids a hard seam where it repeats.
            float f12 = this.phase * 40.0f * f3 % width;
            Shader.TileMode tileMode = Shader.TileMode.MIRROR;
            int[] iArr = this.colors;
            paint2.setShader(new LinearGradient(-width + f12, 0.0f, width + f12, 0.0f, iArr, null, tileMode));
            // Alpha is 58, 46 and 34 for bands 0, 1 and 2, so the lower bands are fainter.
            paint2.setAlpha(58 - (i * 12));
            canvas.drawPath(path, paint2);
        }
        paint2.setShader(null);
        // The circle's radius is 0.34 × 1.35 of the smaller side, centred horizontally at 42% of
        // the height. For example, a 1080×1920 view gives 1080 × 0.34 × 1.35 = 495.72.
        float min = Math.min(width, height) * 0.34f;
        paint.setColor(-16777216);
        paint.setAlpha(90);
        canvas.drawCircle(width / 2.0f, height * 0.42f, min * 1.35f, paint);
        if (this.attached) {
            postInvalidateOnAnimation();
        }
    }
}
