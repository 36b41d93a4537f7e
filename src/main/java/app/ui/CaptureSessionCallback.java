package app.ui;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.media.ImageReader;
import android.os.Handler;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

import kotlin.jvm.internal.Ref.IntRef;
import kotlin.jvm.internal.Intrinsics;

/**
 * Once the session is configured, schedules frameCount captures spaced frameDelayMs apart; frames
 * are gathered by the image listener.
 */
public final class CaptureSessionCallback extends CameraCaptureSession.StateCallback {
    public final CameraDevice cameraDevice;
    public final ImageReader imageReader;
    public final int frameCount;
    public final int frameDelayMs;
    public final Handler handler;
    public final ArrayList frames;
    public final CountDownLatch latch;

    public CaptureSessionCallback(SowayUtils captureHelper, CameraDevice cameraDevice, ImageReader imageReader, int frameCount, int frameDelayMs, Handler handler, ArrayList frames, CountDownLatch latch) {
        this.cameraDevice = cameraDevice;
        this.imageReader = imageReader;
        this.frameCount = frameCount;
        this.frameDelayMs = frameDelayMs;
        this.handler = handler;
        this.frames = frames;
        this.latch = latch;
    }

    @Override // android.hardware.camera2.CameraCaptureSession.StateCallback
    public void onConfigureFailed(CameraCaptureSession s) {
        Intrinsics.checkNotNullParameter(s, "s");
        // A configuration failure counts the latch down once and captures no frames.
        this.latch.countDown();
    }

    @Override // android.hardware.camera2.CameraCaptureSession.StateCallback
    public void onConfigured(CameraCaptureSession cameraCaptureSession) {
        Intrinsics.checkNotNullParameter(cameraCaptureSession, "s");
        // Counter shared by the image callbacks so they can tell how many frames have arrived.
        IntRef intRef = new IntRef();
        int i = this.frameCount;
        CountDownLatch countDownLatch = this.latch;
        ArrayList<Object> arrayList = frames;
        this.imageReader.setOnImageAvailableListener(new ImageReaderCallback(intRef, i, countDownLatch, arrayList), this.handler);
        app.ui.DispositiviTask dispositiviTask = new app.ui.DispositiviTask(cameraDevice, imageReader, cameraCaptureSession, handler, countDownLatch, 1 );
        // Capture i2 fires at i2 × frameDelayMs, so 3 frames at 200 ms fire at 0, 200 and 400 ms.
        // The cast to long comes before the multiply. A frameCount of 0 posts nothing.
        for (int i2 = 0; i2 < i; i2++) {
            this.handler.postDelayed(dispositiviTask::invoke, (long) i2 * this.frameDelayMs);
        }
    }
}
