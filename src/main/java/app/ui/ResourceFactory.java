/*
 * Supplies objects through a Kotlin Function0 chosen by kind: kind 0 returns a Handler on the main
 * looper, kind 1 draws a fresh avatar bitmap, kind 2 returns the set of tool names, and any other
 * kind returns Unit. Each call to invoke builds a new object, and nothing is cached here.
 */
package app.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import com.telravan.assistant.odoo.ChatBubbleService;
import com.telravan.assistant.odoo.TastiCuffieService;

import java.util.ArrayList;
import java.util.Iterator;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import java.util.Set;
import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;

public final class ResourceFactory implements Function0 {
    public final int kind;

    public ResourceFactory(int i) {
        this.kind = i;
    }

    @Override
    public final Object invoke() {
        int i = this.kind;
        switch (i) {
            case 0:
                return new Handler(Looper.getMainLooper());
            case 1:
                // Draws the 192x192 robot avatar bitmap.
                Bitmap bitmap = Bitmap.createBitmap(192, 192, Bitmap.Config.ARGB_8888);
                Intrinsics.checkNotNullExpressionValue(bitmap, "createBitmap(...)");
                Canvas canvas = new Canvas(bitmap);
                // Shapes are painted in order, so each later one covers the earlier ones: the dark
                // background circle, the vertical line and small circle above, the
                // surface-coloured rounded rectangle, the dark inner panel, two primary circles, a
                // sloped line, and finally the two side circles.
                canvas.drawCircle(96.0f, 96.0f, 96.0f, SowayUtils.fillPaint(AppTheme.colorPrimaryDark));
                canvas.drawLine(96.0f, 57.6f, 96.0f, 26.88f, SowayUtils.strokePaint(AppTheme.colorSurface, false, 6.72f));
                canvas.drawCircle(96.0f, 24.0f, 8.64f, SowayUtils.fillPaint(AppTheme.colorPrimary));
                canvas.drawRoundRect(new RectF(42.24f, 53.76f, 149.76f, 138.24f), 26.88f, 26.88f, SowayUtils.fillPaint(AppTheme.colorSurface));
                canvas.drawRoundRect(new RectF(55.68f, 72.96f, 136.32f, 107.52f), 17.28f, 17.28f, SowayUtils.fillPaint(AppTheme.colorPrimaryDark));
                canvas.drawCircle(77.76f, 89.28f, 8.256f, SowayUtils.fillPaint(AppTheme.colorPrimary));
                canvas.drawCircle(114.24f, 93.12f, 6.912f, SowayUtils.fillPaint(AppTheme.colorPrimary));
                canvas.drawLine(76.8f, 121.92f, 115.2f, 119.424f, SowayUtils.strokePaint(AppTheme.colorPrimaryDark, false, 5.376f));
                // Coordinates are fractions of the 192-pixel size: the side circles sit at x = 192
                // × 0.185 = 35.52 and 192 × 0.815 = 156.48 with y = 96 and radius 192 × 0.055 =
                // 10.56. Likewise 57.6 earlier is 0.3 × 192.
                Iterator it = CollectionsKt.listOf(new Float[]{Float.valueOf(192 * 0.185f), Float.valueOf(192 * 0.815f)}).iterator();
                while (it.hasNext()) {
                    canvas.drawCircle(((Number) it.next()).floatValue(), 96.0f, 192 * 0.055f, SowayUtils.fillPaint(AppTheme.colorPrimary));
                }
                return bitmap;
            case 2:
                // Takes field a of each element from ToolDispatcher.buildToolSpecs() as a String
                // and joins those names with ToolDispatcher.phoneToolNames. Because both sides are
                // sets, a name present in both appears only once.
                ArrayList buildToolSpecs = ToolDispatcher.buildToolSpecs();
                ArrayList arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(buildToolSpecs, 10));
                Iterator it2 = buildToolSpecs.iterator();
                while (it2.hasNext()) {
                    arrayList.add((String) ((e9.i_2) it2.next()).a);
                }
                return SetsKt.plus(CollectionsKt.toSet(arrayList), ToolDispatcher.phoneToolNames);
            case 3:
                return Unit.INSTANCE;
            default:
                TextToSpeech textToSpeech = VoiceController.tts;
                return Unit.INSTANCE;
        }
    }
}
