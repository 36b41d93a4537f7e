package app.ui;

import android.accessibilityservice.AccessibilityService;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.CountDownLatch;

import errors.ErrorHandler;
import runtime.ObjectRef;
import kotlin.jvm.internal.Intrinsics;

/**
 * Stores one screenshot as PNG bytes in the holder. The latch is counted down on success and on
 * failure alike.
 */
public final class ScreenshotCallback implements AccessibilityService.TakeScreenshotCallback {
    public final CountDownLatch latch;
    public final ObjectRef screenshotHolder;

    public ScreenshotCallback(CountDownLatch latch, ObjectRef screenshotHolder) {
        this.latch = latch;
        this.screenshotHolder = screenshotHolder;
    }

    @Override // android.accessibilityservice.AccessibilityService.TakeScreenshotCallback
    public void onFailure(int i) {
        this.latch.countDown();
    }

    @Override // android.accessibilityservice.AccessibilityService.TakeScreenshotCallback
    public void onSuccess(AccessibilityService.ScreenshotResult result) {
        Bitmap copiato;
        Intrinsics.checkNotNullParameter(result, "r");
        try {
            Bitmap bitmapWrapHardwareBuffer = Bitmap.wrapHardwareBuffer(result.getHardwareBuffer(), result.getColorSpace());
            // Copies into a software ARGB_8888 bitmap so the hardware buffer can be closed right
            // after.
            copiato = bitmapWrapHardwareBuffer != null ? bitmapWrapHardwareBuffer.copy(Bitmap.Config.ARGB_8888, false) : null;
            result.getHardwareBuffer().close();
            if (copiato != null) {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // PNG is lossless, so the quality value 60 has no effect.
                copiato.compress(Bitmap.CompressFormat.PNG, 60, stream);
                ObjectRef ref2 = this.screenshotHolder;
                ref2.element = stream.toByteArray();
                copiato.recycle();
            }
        } catch (Throwable th) {
            ErrorHandler.createFailure(th);
        }
        // Outside the try, so a waiter is released even when encoding fails.
        this.latch.countDown();
    }
}
