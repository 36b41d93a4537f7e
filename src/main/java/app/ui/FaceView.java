/*
 * Draws an animated round or oval face entirely in onDraw. An optional photo, or a lazily created
 * fallback bitmap, is fitted to a circle or oval through a cached BitmapShader and dimmed, and
 * strokes and dots are drawn on top. Each frame reads shared state: VoiceController.speaking and
 * level switch to a fixed ring with a wave, and otherwise WakeWordListener.running and a stored
 * off switch choose a faster or slower pulse of rings and eyes. While the view is attached, every
 * frame schedules the next one, and the phase advances by elapsed time. Changing the bitmap or the
 * oval flag drops the cached shader, so it is rebuilt at the next draw.
 */
package app.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.view.View;

import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;
import kotlin.Lazy;
import kotlin.LazyKt;

public final class FaceView extends View {

    /**
     * When true, the face is an oval spanning the full width with a height of 1.72 radius, instead
     * of a circle whose radius is half the shorter side.
     */
    public boolean ovale;
    public Bitmap faccia;
    public final Paint strokePaint;
    public final Paint fillPaint;
    public final Paint shaderPaint;
    /**
     * Created on the first draw that has no face bitmap.
     */
    public final Lazy fallbackBitmap;
    /**
     * Built from the current bitmap and view geometry; null means it is rebuilt at the next draw.
     */
    public BitmapShader shader;
    /**
     * The fraction, in 0..1, of the current pulse cycle; it is frozen while speaking.
     */
    public double phase;
    public long lastFrameTime;
    /**
     * The phase of the speaking wave, advanced by 0.35 on each speaking frame.
     */
    public float wobble;
    public final Paint wavePaint;
    public final Path wavePath;
    public boolean attached;
    /**
     * The cycle length used when not listening; speakMs is used while listening.
     */
    public final long pulseMs = 1800;
    public final long speakMs = 700;

    public FaceView(android.content.Context context, int color) {
        super(context);
        Intrinsics.checkNotNullParameter(context, "ctx");
        this.fallbackBitmap = LazyKt.lazy(new ResourceFactory(1));

        // Flag 1 turns on anti-aliasing, as for the other paints.
        Paint strokePaint = new Paint(1);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(color);
        this.strokePaint = strokePaint;

        Paint fillPaint = new Paint(1);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(color);
        this.fillPaint = fillPaint;

        this.shaderPaint = new Paint(1);

        Paint wavePaint = new Paint(1);
        wavePaint.setStyle(Paint.Style.STROKE);
        wavePaint.setStrokeCap(Paint.Cap.ROUND);
        wavePaint.setColor(color);
        this.wavePaint = wavePaint;
        this.wavePath = new Path();
    }

    private final Bitmap getRipiego() {
        return (Bitmap) this.fallbackBitmap.getValue();
    }

    /**
     * Maps the phase to 0.25..1.0: at a shifted phase of 0 the cosine is 1, giving 0.25, and at
     * 0.5 the cosine is -1, giving 1.0. The offset lets several elements pulse out of step.
     */
    public final float pulse(double offset) {
        double value = ((this.phase + offset) % 1.0) * 2 * Math.PI;
        double cosine = Math.cos(value);
        double wave = (0.5 - (cosine * 0.5)) * 0.75;
        return (float) (wave + 0.25);
    }

    public final Bitmap getFaccia() {
        return this.faccia;
    }

    public final void setFaccia(Bitmap bitmap) {
        this.faccia = bitmap;
        // The shader is cleared so the next draw rebuilds it from the new bitmap.
        this.shader = null;
        invalidate();
    }

    public final boolean getOvale() {
        return this.ovale;
    }

    public final void setOvale(boolean ovale) {
        this.ovale = ovale;
        this.shader = null;
        invalidate();
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The frame time is reset so the first frame after attaching does not count time spent
        // detached.
        this.lastFrameTime = System.currentTimeMillis();
        this.attached = true;
        // Starts the frame loop; onDraw keeps it going while attached is true.
        postInvalidateOnAnimation();
    }

    @Override
    public final void onDetachedFromWindow() {
        // Clearing the flag stops onDraw from scheduling another frame.
        this.attached = false;
        super.onDetachedFromWindow();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        float size = Math.min(getWidth(), getHeight());
        // Before layout the size is zero; returning here draws nothing and also skips scheduling
        // the next frame.
        if (size <= 0.0f) {
            return;
        }
        float centerX = getWidth() / 2.0f;
        float centerY = getHeight() / 2.0f;
        // One unit is 1/24 of the shorter side, so a 240 px view gives 10 px units and a 120 px
        // radius.
        float unit = size / 24.0f;
        float radius = size / 2.0f;

        boolean isSpeaking = VoiceController.speaking;
        TextToSpeech tts = VoiceController.tts;

        // Listening is shown only when not speaking and the wake word is not switched off
        boolean isAwake = false;
        if (!isSpeaking) {
            Context context = getContext();
            Intrinsics.checkNotNullExpressionValue(context, "getContext(...)");
            if (!context.getSharedPreferences("soway_deposito", 0).getBoolean("ascolto_spento", false)) {
                isAwake = WakeWordListener.running;
            }
        }

        long currentTime = System.currentTimeMillis();
        // The step is clamped to 0..100 ms, so a long stall or a clock moving back changes the
        // phase by at most 100 ms worth.
        long deltaTime = RangesKt.coerceIn(currentTime - this.lastFrameTime, 0L, 100L);
        this.lastFrameTime = currentTime;

        if (!isSpeaking) {
            long cycleDuration = isAwake ? this.speakMs : this.pulseMs;
            // For example, a 16 ms frame adds 16/1800 ≈ 0.009 to the phase when idle and 16/700 ≈
            // 0.023 while listening.
            this.phase = (this.phase + (deltaTime / (double) cycleDuration)) % 1.0;
        }

        Bitmap activeBitmap = this.faccia;
        if (activeBitmap == null) {
            activeBitmap = getRipiego();
        }

        if (activeBitmap != null) {
            Bitmap currentBitmap = activeBitmap;

            // The scale fits the shorter bitmap side to the diameter: a 400x300 bitmap in a 240 px
            // view scales by 240/300 = 0.8.
            if (this.shader == null) {
                BitmapShader newShader = new BitmapShader(currentBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                float diameter = radius * 2.0f;
                float minSize = Math.min(currentBitmap.getWidth(), currentBitmap.getHeight());
                float scaleFactor = diameter / minSize;
                if (this.ovale) {
                    // The oval is wider than the circle, so the scale covers its full bounds.
                    scaleFactor = Math.max(getWidth() / (float) currentBitmap.getWidth(), (radius * 1.72f) / currentBitmap.getHeight());
                }

                Matrix matrix = new Matrix();
                matrix.setScale(scaleFactor, scaleFactor);

                // Centres the scaled bitmap: at 0.8 it is 320x240, so tx = 120 - 160 = -40 and ty
                // = 120 - 120 = 0.
                float tx = centerX - ((currentBitmap.getWidth() * scaleFactor) / 2.0f);
                float ty = centerY - ((currentBitmap.getHeight() * scaleFactor) / 2.0f);
                matrix.postTranslate(tx, ty);

                newShader.setLocalMatrix(matrix);
                this.shader = newShader;
            }

            // Alpha is reset because the same paint was left at the overlay alpha on the previous
            // frame.
            this.shaderPaint.setShader(this.shader);
            this.shaderPaint.setAlpha(255);

            if (this.ovale) {
                float left = centerX - (getWidth() / 2.0f);
                float top = centerY - (radius * 0.86f);
                float right = centerX + (getWidth() / 2.0f);
                float bottom = centerY + (radius * 0.86f);
                canvas.drawOval(left, top, right, bottom, this.shaderPaint);
            } else {
                canvas.drawCircle(centerX, centerY, radius, this.shaderPaint);
            }

            this.shaderPaint.setShader(null);
            // setColor also sets alpha from the colour, so the overlay alpha must be set after it;
            // the overlay is darker while speaking (90 against 70).
            this.shaderPaint.setColor(Color.BLACK);
            this.shaderPaint.setAlpha(isSpeaking ? 90 : 70);

            if (this.ovale) {
                float left = centerX - (getWidth() / 2.0f);
                float top = centerY - (radius * 0.86f);
                float right = centerX + (getWidth() / 2.0f);
                float bottom = centerY + (radius * 0.86f);
                canvas.drawOval(left, top, right, bottom, this.shaderPaint);
            } else {
                canvas.drawCircle(centerX, centerY, radius, this.shaderPaint);
            }

            this.shaderPaint.setAlpha(255);
        }

        this.strokePaint.setAlpha(205);
        this.fillPaint.setAlpha(205);

        // In oval mode the extents are half the width by 0.86 radius, which matches the photo
        // oval; in circle mode both are the radius.
        float eyeSpreadX = this.ovale ? (getWidth() / 2.0f) : radius;
        float eyeSpreadY = this.ovale ? (radius * 0.86f) : radius;

        if (isSpeaking) {
            // While speaking, the outer ring uses a fixed stroke of 1.4 units.
            drawRing(this, unit, canvas, centerX, eyeSpreadX, centerY, eyeSpreadY, radius, unit * 1.4f);
            // The wave advances per frame, not per millisecond, so its speed follows the frame
            // rate.
            this.wobble += 0.35f;

            float currentLevel = RangesKt.coerceIn(VoiceController.level, 0.0f, 1.0f);
            float waveWidth = radius * 1.3f;
            // The amplitude grows with the clamped level: at 0 it is 0.125 radius and at 1 it is
            // 0.5 radius, so 15 px and 60 px for a 120 px radius.
            float waveHeight = (0.25f + (currentLevel * 0.75f)) * (radius * 0.5f);

            this.wavePath.reset();

            // Uses 27 points, from 0 to 26, spaced evenly across a width of 1.3 radius centred on
            // the face.
            for (int i = 0; i <= 26; i++) {
                float progress = i / 26.0f;
                float x = (centerX - (waveWidth / 2.0f)) + (waveWidth * progress);

                float carrierWave = (float) Math.sin((9.0f * progress) + this.wobble);
                float combinedY = carrierWave * waveHeight + centerY;
                float secondaryWave = (float) Math.sin((this.wobble * 1.7f) + (21.0f * progress));

                // The envelope is 0 at both ends and 1 in the middle, so the wave starts and ends
                // on centerY.
                float envelope = (float) Math.sin(progress * Math.PI);
                // Adds a faster wave at 0.35 of the amplitude to the main one, scales the sum by
                // the envelope and moves it back to centerY.
                float y = (secondaryWave * waveHeight * 0.35f + combinedY - centerY) * envelope + centerY;

                if (i == 0) {
                    this.wavePath.moveTo(x, y);
                } else {
                    this.wavePath.lineTo(x, y);
                }
            }

            this.wavePaint.setAlpha(245);
            this.wavePaint.setStrokeWidth(unit * 1.5f);
            canvas.drawPath(this.wavePath, this.wavePaint);

        } else {
            // The outer ring stroke pulses between 0.25*2.2+0.6 = 1.15 and 2.8 units.
            drawRing(this, unit, canvas, centerX, eyeSpreadX, centerY, eyeSpreadY, radius, (pulse(0.66) * 2.2f + 0.6f) * unit);
            // The inner ring stroke ranges from 1.25 to 3.2 units, a third of a cycle out of step
            // with the outer ring.
            this.strokePaint.setStrokeWidth((pulse(0.33) * 2.6f + 0.6f) * unit);

            if (this.ovale) {
                // The inset grows with half the current stroke so the inner oval keeps clear of
                // its own stroke; the vertical inset is 0.8 of the horizontal one.
                float eyeFadeX = eyeSpreadX * 0.42f + (this.strokePaint.getStrokeWidth() / 2.0f);
                float eyeFadeY = eyeFadeX * 0.8f;
                float left = centerX - eyeSpreadX + eyeFadeX;
                float top = centerY - eyeSpreadY + eyeFadeY;
                float right = centerX + eyeSpreadX - eyeFadeX;
                float bottom = centerY + eyeSpreadY - eyeFadeY;
                canvas.drawOval(left, top, right, bottom, this.strokePaint);
            } else {
                // In circle mode the inner ring has radius size/4, which is half the face radius.
                canvas.drawCircle(centerX, centerY, size / 4.0f, this.strokePaint);
            }

            if (this.ovale) {
                float eyeX = eyeSpreadX * 0.3f;
                float eyeY = centerY - eyeSpreadY * 0.06f;

                // The eyes sit 0.3 of the horizontal extent from the centre; phases 0 and 0.5 make
                // one grow while the other shrinks, with radii between 1.075 and 2.2 units.
                canvas.drawCircle(centerX - eyeX, eyeY, (pulse(0.0) * 1.5f + 0.7f) * unit, this.fillPaint);
                canvas.drawCircle(centerX + eyeX, eyeY, (pulse(0.5) * 1.5f + 0.7f) * unit, this.fillPaint);
            } else {
                // In circle mode a single centre dot pulses between 1.35 and 2.7 units.
                canvas.drawCircle(centerX, centerY, (pulse(0.0) * 1.8f + 0.9f) * unit, this.fillPaint);
            }
        }

        if (this.attached) {
            postInvalidateOnAnimation();
        }
    }

    /**
     * Strokes the outer face outline, insetting it by half a unit plus half the stroke so the
     * stroke stays inside the face bounds; with 10 px units, a 14 px stroke and a 120 px face
     * radius, the inset is 12 and the circle is drawn at radius 108.
     */
    public static final void drawRing(FaceView faceView, float density, Canvas canvas, float centerX, float eyeRadiusX, float centerY, float eyeRadiusY, float faceSize, float strokeRadius) {
        Paint strokePaint = faceView.strokePaint;
        strokePaint.setStrokeWidth(strokeRadius);

        float insetPadding = 0.0f + (density * 0.5f) + (strokeRadius / 2.0f);

        if (!faceView.ovale) {
            canvas.drawCircle(centerX, centerY, faceSize - insetPadding, strokePaint);
        } else {
            float left = centerX - eyeRadiusX + insetPadding;
            float top = centerY - eyeRadiusY + insetPadding;
            float right = centerX + eyeRadiusX - insetPadding;
            float bottom = centerY + eyeRadiusY - insetPadding;
            canvas.drawOval(left, top, right, bottom, strokePaint);
        }
    }
}
