/*
 * Sets a captured bitmap on an ImageView when run, as a Runnable handed to the thread that owns
 * the view.
 */
package app.ui;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.telravan.assistant.odoo.BachecaActivity;
import com.telravan.assistant.odoo.ReelActivity;
import com.telravan.assistant.odoo.SeguitiActivity;

public final class ImageUpdateTask implements Runnable {
    /**
     * Kind changes nothing: every branch makes the same call.
     */
    public final int kind;
    public final ImageView imageView;
    public final Bitmap bitmap;

    public ImageUpdateTask(ImageView imageView, Bitmap bitmap, int i) {
        this.kind = i;
        this.imageView = imageView;
        this.bitmap = bitmap;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.kind;
        Bitmap bitmap = this.bitmap;
        ImageView imageView = this.imageView;
        switch (i) {
            case 0:
                // setImageBitmap changes the view, so run() must execute on that view's UI thread.
                // A null bitmap leaves the view without an image.
                imageView.setImageBitmap(bitmap);
                return;
            case 1:
                imageView.setImageBitmap(bitmap);
                return;
            case 2:
                imageView.setImageBitmap(bitmap);
                return;
            case 3:
                imageView.setImageBitmap(bitmap);
                return;
            default:
                imageView.setImageBitmap(bitmap);
                return;
        }
    }
}
