package app.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.view.View;

import com.telravan.assistant.odoo.ChatBubbleService;

import java.util.Locale;

import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;
import kotlin.NoWhenBranchMatchedException;

/**
 * Round orb that shows the avatar or an initial. Listen level drives its brightness, voice level
 * draws a wave across it, and the outer ring's colour follows the state.
 */
public final class VoiceOrbView extends View {
    public boolean active;
    public Bitmap avatar;
    public BitmapShader avatarShader;
    public float listenLevel;
    public float voiceLevel;
    public String initial = "S";
    public float phase = 0.0f;
    public ListeningState state = ListeningState.FERMO;
    public final Paint fillPaint = new Paint(1);
    public final Paint ringPaint;
    public final Paint wavePaint;
    public final Paint labelPaint;
    public final Path wavePath;

    public VoiceOrbView(ChatBubbleService service) {
        super(service);
        Paint ring = new Paint(1);
        Paint.Style style = Paint.Style.STROKE;
        ring.setStyle(style);
        ringPaint = ring;
        Paint wave = new Paint(1);
        wave.setStyle(style);
        wave.setStrokeCap(Paint.Cap.ROUND);
        wave.setStrokeJoin(Paint.Join.ROUND);
        wavePaint = wave;
        Paint label = new Paint(1);
        label.setTextAlign(Paint.Align.CENTER);
        labelPaint = label;
        wavePath = new Path();
    }

    public final boolean getAttivo() {
        return active;
    }

    public final Bitmap getImmagine() {
        return avatar;
    }

    public final String getIniziale() {
        return initial;
    }

    public final float getLivelloAscolto() {
        return listenLevel;
    }

    public final float getLivelloVoce() {
        return voiceLevel;
    }

    public final ListeningState getStato() {
        return state;
    }

    @Override // android.view.View
    public final void onDraw(Canvas canvas) {
        Intrinsics.checkNotNullParameter(canvas, "c");
        float f = getWidth();
        float f2 = getHeight();
        float f3 = f / 2.0f;
        float f4 = f2 / 2.0f;
        // The ring width is 7.5% of the shorter side, and the disc radius is half that side minus
        // the ring. For a 200×300 view that gives fA = 15 and fMin = 85.
        float fA = Math.min(f, f2) * 0.075f;
        float fMin = (Math.min(f, f2) / 2.0f) - fA;
        Bitmap bitmap = this.avatar;
        Paint p = this.fillPaint;
        if (bitmap != null) {
            // The shader is built once per bitmap and size and reused; setImmagine and a size
            // change clear it so the next draw rebuilds it.
            if (this.avatarShader == null) {
                BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                // Scales the bitmap so its shorter side fills the disc diameter, then centres it.
                // With fMin 85 and a 340×510 bitmap, the fraction is 170/340 = 0.5.
                float fraction = (2.0f * fMin) / Math.min(bitmap.getWidth(), bitmap.getHeight());
                Matrix m = new Matrix();
                m.setScale(fraction, fraction);
                m.postTranslate(f3 - ((bitmap.getWidth() * fraction) / 2.0f), f4 - ((bitmap.getHeight() * fraction) / 2.0f));
                shader.setLocalMatrix(m);
                this.avatarShader = shader;
            }
            p.setShader(this.avatarShader);
            // Opaque white, so only setAlpha changes how the shader shows.
            p.setColor(-1);
        } else {
            p.setShader(null);
            p.setColor(AppTheme.colorPrimary);
        }
        boolean zAttivo = this.state == ListeningState.OCCUPATO || this.active;
        int baseAlpha = zAttivo ? 205 : 200;
        if (zAttivo) {
            float f5 = this.listenLevel;
            // When active, alpha rises from 205 at level 0 to 255 at level 1; level 0.5 gives 230.
            baseAlpha = RangesKt.coerceIn((int) ((f5 * (255 - baseAlpha)) + baseAlpha), 0, 255);
        }
        p.setAlpha(baseAlpha);
        canvas.drawCircle(f3, f4, fMin, p);
        // Black dimming overlay drawn over the avatar: (1 − level) × 54 when active, so 54 down to
        // 0, or a fixed 34 when idle. It is skipped at 2 or less.
        int arco = zAttivo ? (int) ((1.0f - this.listenLevel) * 54) : 34;
        if (arco > 2 && bitmap != null) {
            p.setShader(null);
            p.setColor(-16777216);
            p.setAlpha(arco);
            canvas.drawCircle(f3, f4, fMin, p);
            p.setAlpha(255);
        }
        if (bitmap == null) {
            this.labelPaint.setColor(AppTheme.colorNavigationBar);
            this.labelPaint.setTextSize(0.9f * fMin);
            String lettera = StringsKt.take(this.initial, 1).toUpperCase(Locale.ROOT);
            Intrinsics.checkNotNullExpressionValue(lettera, "toUpperCase(...)");
            // Shifts the baseline down by 0.35 of the text size so the letter sits about centred.
            canvas.drawText(lettera, f3, f4 + (this.labelPaint.getTextSize() * 0.35f), this.labelPaint);
        }
        // Same 0.02 threshold that setLivelloVoce uses to advance the phase.
        if (this.voiceLevel > 0.02f) {
            float f6 = 1.35f * fMin;
            float f7 = this.voiceLevel * 0.55f * fMin;
            Path path = this.wavePath;
            path.reset();
            // 27 points spread evenly over a width of 1.35 × fMin, centred on the orb.
            for (int s = 0; s <= 26; s++) {
                float x = s / 26.0f;
                float lineaX = (f3 - (f6 / 2.0f)) + (x * f6);
                float centro = (float) Math.sin((x * 9.0f) + this.phase) * f7 + f4;
                // Wave offset tapered to zero at both ends by sin(pi * x)
                float f8 = ((float) Math.sin((this.phase * 1.7f) + (x * 21.0f)) * f7 * 0.35f + centro - f4) * ((float) Math.sin(x * 3.141592653589793d)) + f4;
                if (s == 0) {
                    path.moveTo(lineaX, f8);
                } else {
                    path.lineTo(lineaX, f8);
                }
            }
            int colore = this.avatar != null ? -1 : AppTheme.colorNavigationBar;
            Paint w = this.wavePaint;
            w.setColor(colore);
            w.setAlpha(235);
            w.setStrokeWidth(fMin * 0.11f);
            canvas.drawPath(path, w);
        }
        // Colours are keyed by ordinal: 0 green, 1 red, 2 amber. Reordering ListeningState changes
        // the colours, and a fourth constant throws.
        int ordinal = this.state.ordinal();
        int fill;
        if (ordinal == 0) {
            fill = Color.parseColor("#28C76F");
        } else if (ordinal == 1) {
            fill = Color.parseColor("#EA5455");
        } else if (ordinal == 2) {
            fill = Color.parseColor("#FFB020");
        } else {
            throw new NoWhenBranchMatchedException();
        }
        Paint r = this.ringPaint;
        r.setColor(fill);
        ListeningState listeningState = ListeningState.ASCOLTA;
        ListeningState listeningState2 = this.state;
        // While listening, ring alpha runs from 150 to 255 and stroke width from fA to 1.35 × fA
        // as the level rises.
        int stroke1 = listeningState2 == listeningState ? RangesKt.coerceIn((int) ((this.listenLevel * 105) + 150), 0, 255) : 255;
        r.setAlpha(stroke1);
        r.setStrokeWidth((this.state == listeningState ? ((this.listenLevel * 0.35f) + 1.0f) * fA : fA));
        // The ring is centred at fMin + fA/2, so a stroke of width fA fills the margin around the
        // disc.
        canvas.drawCircle(f3, f4, (fA / 2.0f) + fMin, r);
    }

    @Override // android.view.View
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        avatarShader = null;
    }

    public final void setAttivo(boolean active) {
        this.active = active;
        invalidate();
    }

    public final void setImmagine(Bitmap avatar) {
        this.avatar = avatar;
        avatarShader = null;
        invalidate();
    }

    public final void setIniziale(String v) {
        Intrinsics.checkNotNullParameter(v, "v");
        initial = v;
        invalidate();
    }

    public final void setLivelloAscolto(float level) {
        listenLevel = RangesKt.coerceIn(level, 0.0f, 1.0f);
        invalidate();
    }

    public final void setLivelloVoce(float level) {
        float clamped = RangesKt.coerceIn(level, 0.0f, 1.0f);
        voiceLevel = clamped;
        if (clamped > 0.02f) {
            // The phase moves by level + 0.35 on each audible update, so the wave only animates
            // while updates keep coming.
            phase = clamped + 0.35f + phase;
        }
        invalidate();
    }

    public final void setStato(ListeningState v) {
        Intrinsics.checkNotNullParameter(v, "v");
        state = v;
        invalidate();
    }
}
