/*
 * Starts a camera preview once a capture session is ready. When the session is configured, it is
 * stored on the owning preview. A repeating request that targets the given surface is then built
 * from the device and submitted with the preview's background handler. A failed configuration is
 * only logged.
 */
package app.ui;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureRequest;
import android.util.Log;
import android.view.Surface;

import app.ui.errors.ErrorHandler;
import kotlin.jvm.internal.Intrinsics;

public final class CameraSessionCallback extends CameraCaptureSession.StateCallback {

    public final CameraPreview owner;
    public final CameraDevice device;
    public final Surface surface;

    public CameraSessionCallback(CameraPreview owner, CameraDevice device, Surface surface) {
        this.owner = owner;
        this.device = device;
        this.surface = surface;
    }

    @Override
    public final void onConfigureFailed(CameraCaptureSession session) {
        Intrinsics.checkNotNullParameter(session, "s");
        String tag = "SoWayCamera";
        String message = "sessione non configurata";
        Log.i(tag, message);
    }

    @Override
    public final void onConfigured(CameraCaptureSession session) {
        Intrinsics.checkNotNullParameter(session, "s");
        CameraPreview preview = this.owner;
        // The session is stored before the request is built, so the preview holds it even if
        // building or submitting the request throws below.
        preview.captureSession = session;

        CameraDevice cameraDevice = this.device;
        Surface previewSurface = this.surface;

        try {
            // Template 1 is the platform's preview template, so the builder starts from the
            // device's preview defaults.
            CaptureRequest.Builder requestBuilder = cameraDevice.createCaptureRequest(1);
            Intrinsics.checkNotNullExpressionValue(requestBuilder, "createCaptureRequest(...)");

            requestBuilder.addTarget(previewSurface);
            // Mode 1 is the automatic control mode, which leaves exposure, focus and white balance
            // to the device's own routines.
            requestBuilder.set(CaptureRequest.CONTROL_MODE, 1);

            CaptureRequest request = requestBuilder.build();
            // The same request repeats until the session is stopped or replaced; no per-capture
            // listener is registered.
            session.setRepeatingRequest(request, null, preview.backgroundHandler);
        } catch (Throwable ignore) {
            // Any failure, such as a device or session already closed, is reported here and the
            // preview simply shows nothing, while the stored session stays set.
            ErrorHandler.failure(ignore);
        }
    }
}
