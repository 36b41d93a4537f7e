/*
 * Turns frames from an ImageReader into data URIs in a shared list and releases a latch once a set
 * number of callbacks have arrived. The counter, latch and list are supplied by the creator and
 * shared with it.
 */
package app.ui;

import android.media.Image;
import android.media.ImageReader;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

import kotlin.jvm.internal.Ref;

public final class ImageReaderCallback implements ImageReader.OnImageAvailableListener {
    public final Ref.IntRef counter;
    public final int total;
    public final CountDownLatch latch;
    public final ArrayList results;

    public ImageReaderCallback(Ref.IntRef counter, int total, CountDownLatch latch, ArrayList results) {
        this.counter = counter;
        this.total = total;
        this.latch = latch;
        this.results = results;
    }

    @Override // android.media.ImageReader.OnImageAvailableListener
    public final void onImageAvailable(ImageReader imageReader) {
        ArrayList results = this.results;
        try {
            Image acquireLatestImage = imageReader.acquireLatestImage();
            if (acquireLatestImage != null) {
                ByteBuffer buffer = acquireLatestImage.getPlanes()[0].getBuffer();
                // Only plane 0 is copied, and the image is closed before conversion so the reader
                // can reuse it.
                byte[] bArr = new byte[buffer.remaining()];
                buffer.get(bArr);
                acquireLatestImage.close();
                String bitmapToDataUrl = SowayUtils.jpegBytesToDataUri(bArr);
                if (bitmapToDataUrl != null) {
                    results.add(bitmapToDataUrl);
                }
            }
        } catch (Throwable th) {
            w8.a_2.h(th);
        }
        
        // Every callback counts, including ones with no image, a null conversion or a thrown
        // error. With total 3, the third callback releases the latch even if the list holds fewer
        // than 3 entries; later countDown calls on an open latch have no effect.
        Ref.IntRef ref = this.counter;
        ref.element++;
        if (ref.element >= this.total) {
            this.latch.countDown();
        }
    }
}
