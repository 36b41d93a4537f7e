/*
 * Loads an icon bitmap for BachecaActivity through SowayUtils.loadIcon and shows it in the given
 * ImageView. Kind 0 uses the bitmap as loaded; any other kind first passes it to
 * SowayUtils.circleCrop with 128. Loading runs on whatever thread calls invoke, and only the
 * ImageView update is moved to the UI thread through runOnUiThread. A thrown error or a null
 * bitmap posts nothing and leaves the image as it was.
 */
package app.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.telravan.assistant.odoo.BachecaActivity;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ImageLoadAction implements Function0 {
    public final int kind;
    public final BachecaActivity activity;
    public final String url;
    public final String fileName;
    public final ImageView imageView;

    public ImageLoadAction(BachecaActivity bachecaActivity, String str, String str2, ImageView imageView, int i) {
        this.kind = i;
        this.activity = bachecaActivity;
        this.url = str;
        this.fileName = str2;
        this.imageView = imageView;
    }

    @Override
    public final Object invoke() {
        int i = this.kind;
        Object unit = Unit.INSTANCE;
        ImageView imageView = this.imageView;
        String str = this.fileName;
        String str2 = this.url;
        Activity activity = this.activity;
        switch (i) {
            case 0:
                Object obj;
                // Any Throwable is caught here, so invoke itself never throws from loading.
                try {
                    obj = SowayUtils.loadIcon(activity, str2, str);
                } catch (Throwable th) {
                    obj = w8.a_2.h(th);
                }
                // The result is used only when it is not an e9.f instance and not null. Otherwise
                // nothing is posted.
                Bitmap bitmap = (Bitmap) (!(obj instanceof e9.f) ? obj : null);
                if (bitmap != null) {
                    activity.runOnUiThread(new ImageUpdateTask(imageView, bitmap, 0));
                    break;
                }
                break;
            default:
                Object obj2;
                try {
                    Bitmap loaded = SowayUtils.loadIcon(activity, str2, str);
                    if (loaded != null) {
                        obj2 = SowayUtils.circleCrop(loaded, 128);
                    } else {
                        obj2 = null;
                    }
                } catch (Throwable th2) {
                    obj2 = w8.a_2.h(th2);
                }
                Bitmap bitmap2 = (Bitmap) (!(obj2 instanceof e9.f) ? obj2 : null);
                if (bitmap2 != null) {
                    // Posted with selector 1, unlike the selector 0 used for the uncropped bitmap.
                    activity.runOnUiThread(new ImageUpdateTask(imageView, bitmap2, 1));
                    break;
                }
                break;
        }
        return unit;
    }
}
