/*
 * Loads an icon bitmap for an ImageView when invoked as a Kotlin Function0, then hands the bitmap
 * to the activity's UI thread for display. The variant given at construction picks the path: 0
 * crops the loaded image with SowayUtils.circleCrop at 96 and posts an ImageUpdateTask built with
 * 3, while any other value posts the image as loaded, built with 2.
 */
package app.ui;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.telravan.assistant.odoo.ReelActivity;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ThumbnailLoader implements Function0 {
    /**
     * Selects the branch in invoke: 0 for the cropped icon, and anything else for the unmodified
     * image.
     */
    public final int variant;
    public final ReelActivity activity;
    public final String url;
    public final String cacheKey;
    public final ImageView view;

    public ThumbnailLoader(ReelActivity activity, String url, String cacheKey, ImageView view, int variant) {
        this.variant = variant;
        this.activity = activity;
        this.url = url;
        this.cacheKey = cacheKey;
        this.view = view;
    }

    @Override
    public final Object invoke() {
        int variant = this.variant;
        ImageView view = this.view;
        String cacheKey = this.cacheKey;
        String url = this.url;
        ReelActivity activity = this.activity;
        Object unit = Unit.INSTANCE;
        // variant 0 passes the loaded image through BitmapUtils.scaleDown(..., 96) before showing it
        switch (variant) {
            case 0:
                Object result = null;
                // Failures while loading or cropping are caught and become the result value, so a
                // broken icon leaves the view unchanged instead of throwing.
                try {
                    Bitmap loaded = SowayUtils.loadIcon(activity, url, cacheKey);
                    result = loaded != null ? SowayUtils.circleCrop(loaded, 96) : null;
                } catch (Throwable th) {
                    result = w8.a_2.h(th);
                }
                Object image = result instanceof e9.f ? null : result;
                if (image != null) {
                    // The view is only updated through runOnUiThread, and nothing is posted when
                    // loading returned null or failed.
                    activity.runOnUiThread(new ImageUpdateTask(view, (Bitmap) image, 3));
                }
                return unit;
            default:
                Object fullResult = null;
                try {
                    fullResult = SowayUtils.loadIcon(activity, url, cacheKey);
                } catch (Throwable error) {
                    fullResult = w8.a_2.h(error);
                }
                Object fullImage = fullResult instanceof e9.f ? null : fullResult;
                if (fullImage != null) {
                    activity.runOnUiThread(new ImageUpdateTask(view, (Bitmap) fullImage, 2));
                }
                return unit;
        }
    }
}
