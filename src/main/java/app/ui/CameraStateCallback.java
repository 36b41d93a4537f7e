/*
 * Handles the outcome of opening a camera device. On open it records the device in the shared
 * holder and starts a capture session whose only output is the ImageReader's surface, handing
 * every stored value on to CaptureSessionCallback, which takes over from there. Disconnect and
 * error both close the device and count the latch down, so a thread waiting on the latch is
 * released whatever the outcome.
 */
package app.ui;

import android.hardware.camera2.CameraDevice;
import android.media.ImageReader;
import android.os.Handler;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import kotlin.collections.CollectionsKt;

public final class CameraStateCallback extends CameraDevice.StateCallback {
    public final ArrayList list;
    public final ImageReader reader;
    public final Handler handler;
    public final CountDownLatch latch;
    public final int width;
    public final int height;
    public final Ref.ObjectRef holder;
    public final SowayUtils sessionCallback;

    public CameraStateCallback(Ref.ObjectRef holder, ImageReader reader, Handler handler, SowayUtils cameraHelper, int width, int height, ArrayList list, CountDownLatch latch) {
        this.holder = holder;
        this.reader = reader;
        this.handler = handler;
        this.sessionCallback = cameraHelper;
        this.width = width;
        this.height = height;
        this.list = list;
        this.latch = latch;
    }

    @Override
    public final void onDisconnected(CameraDevice cameraDevice) {
        Intrinsics.checkNotNullParameter(cameraDevice, "c");
        cameraDevice.close();
        this.latch.countDown();
    }

    @Override
    public final void onError(CameraDevice cameraDevice, int error) {
        Intrinsics.checkNotNullParameter(cameraDevice, "c");
        cameraDevice.close();
        this.latch.countDown();
    }

    @Override
    public final void onOpened(CameraDevice cameraDevice) {
        Intrinsics.checkNotNullParameter(cameraDevice, "c");

        // Stored before the session is created, so whoever shares this ref sees the device even if
        // session creation below throws.
        this.holder.element = cameraDevice;
        ImageReader imageReader = this.reader;
        Handler handler = this.handler;
        SowayUtils cameraHelper = this.sessionCallback;
        int width = this.width;
        int height = this.height;
        ArrayList arrayList = this.list;
        CountDownLatch countDownLatch = this.latch;

        Object result;
        try {
            // Session callbacks run on the given handler's thread; the latch goes along to
            // CaptureSessionCallback, so on success counting it down is left to that callback.
            cameraDevice.createCaptureSession(CollectionsKt.listOf(imageReader.getSurface()), new CaptureSessionCallback(cameraHelper, cameraDevice, imageReader, width, height, handler, arrayList, countDownLatch), handler);
            result = Unit.INSTANCE;
        } catch (Throwable th) {
            result = w8.a_2.h(th);
        }
        // Release the waiting thread if the capture session could not be created.
        if (e9.g_2.a(result) != null) {
            countDownLatch.countDown();
        }
    }
}
