/*
 * Shows a live Camera2 preview inside this TextureView. open() picks a camera whose lens faces the
 * way the front flag asks, or else the first camera. It starts a HandlerThread for camera
 * callbacks and sizes the texture buffer to the output size whose area is closest to 1280x720. It
 * then wraps the texture in a Surface and passes it with a PreviewStateCallback to openCamera.
 * close() tears down the session, device, surface and thread and clears those fields, so open()
 * can run again; detaching the view from its window calls close(). open() does nothing until the
 * surface texture exists.
 */
package app.ui;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;

import e9.Failure;
import e9.Result;
import w8.ErrorLogger;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;

/**
 * Anteprima della fotocamera su una TextureView, con Camera2.
 */
public final class CameraPreview extends TextureView {

    /**
     * Non-null once a camera is held; open() treats a non-null value as already open and returns
     * at once, and close() resets it to null.
     */
    public CameraDevice camera;
    public CameraCaptureSession captureSession;
    /**
     * The thread, its handler and the preview surface are created together in open() and released
     * together in close() or after a failed openCamera.
     */
    public HandlerThread backgroundThread;
    public Handler backgroundHandler;
    public Surface previewSurface;
    /**
     * Sets the lens direction open() looks for: true asks for LENS_FACING_FRONT (0), false for
     * LENS_FACING_BACK (1).
     */
    public boolean front;

    public CameraPreview(Context context) {
        super(context);
    }

    public final void open() {
        if (this.camera != null) {
            return;
        }
        // 0 is PERMISSION_GRANTED; without the permission the method returns and the view stays
        // empty.
        if (this.getContext().checkSelfPermission("android.permission.CAMERA") != 0) {
            Log.i("BrightwaveCamera", "niente permesso: l'anteprima resta nera");
            return;
        }
        // The texture is null until the TextureView has its surface available, so calling open()
        // too early just returns.
        SurfaceTexture surfaceTexture = this.getSurfaceTexture();
        if (surfaceTexture == null) {
            return;
        }
        Object object = this.getContext().getSystemService("camera");
        CameraManager cameraManager = object instanceof CameraManager ? (CameraManager) object : null;
        if (cameraManager == null) {
            return;
        }
        // sceglie la camera col verso richiesto, altrimenti la prima
        Object result;
        pick: {
            try {
                int targetFacing = this.front ? 0 : 1;
                // result takes each id before its facing is checked, so break pick leaves the
                // block holding the matching id. With no match the loop ends and the first listed
                // id is used, or null for an empty list. Any exception becomes a Failure, which
                // the next step turns into a null id.
                for (String id : cameraManager.getCameraIdList()) {
                    result = id;
                    Integer n = cameraManager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
                    if (n != null && n.intValue() == targetFacing) {
                        break pick;
                    }
                }
                String[] arrstring = cameraManager.getCameraIdList();
                Intrinsics.checkNotNullExpressionValue(arrstring, "getCameraIdList(...)");
                if (arrstring.length == 0) {
                    result = null;
                } else {
                    result = arrstring[0];
                }
            } catch (Throwable throwable) {
                result = ErrorLogger.createFailure(throwable);
            }
        }
        String cameraId = (String) (result instanceof Failure ? null : result);
        if (cameraId == null) {
            return;
        }
        // The thread is started only once a camera id is known. close() quits it, and a failed
        // openCamera quits it right away.
        HandlerThread thread = new HandlerThread("anteprima");
        thread.start();
        this.backgroundThread = thread;
        HandlerThread handlerThread = this.backgroundThread;
        Intrinsics.checkNotNull(handlerThread);
        // getLooper() waits until the started thread has prepared its looper, so the handler is
        // bound to that thread.
        Looper looper = handlerThread.getLooper();
        this.backgroundHandler = new Handler(looper);
        try {
            CameraCharacteristics cameraCharacteristics = cameraManager.getCameraCharacteristics(cameraId);
            Intrinsics.checkNotNullExpressionValue(cameraCharacteristics, "getCameraCharacteristics(...)");
            StreamConfigurationMap map = cameraCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            Size best = null;
            if (map != null) {
                Size[] objectArray = map.getOutputSizes(SurfaceTexture.class);
                if (objectArray != null && objectArray.length != 0) {
                    best = objectArray[0];
                    int n = objectArray.length - 1;
                    if (n != 0) {
                        // la dimensione con l'area piu' vicina a 1280x720
                        int ideal = 921600;
                        int distanza = Math.abs(best.getWidth() * best.getHeight() - ideal);
                        for (int i = 1; i <= n; ++i) {
                            Size option = objectArray[i];
                            int optionDistanza = Math.abs(option.getWidth() * option.getHeight() - ideal);
                            if (distanza <= optionDistanza) continue;
                            best = option;
                            distanza = optionDistanza;
                        }
                    }
                }
            }
            if (best != null) {
                surfaceTexture.setDefaultBufferSize(best.getWidth(), best.getHeight());
            }
        } catch (Throwable throwable) {
            ErrorLogger.createFailure(throwable);
        }
        Surface surface = this.previewSurface = new Surface(surfaceTexture);
        Object opened;
        try {
            // The callback gets this view and the surface; camera state events are delivered on
            // the background handler.
            cameraManager.openCamera(cameraId, new PreviewStateCallback(this, this, surface), this.backgroundHandler);
            opened = Unit.INSTANCE;
        } catch (Throwable throwable) {
            opened = ErrorLogger.createFailure(throwable);
        }
        Throwable error = Result.a(opened);
        // On failure, everything open() created is undone and its fields are cleared, while camera
        // stays null so a later open() can try again.
        if (error != null) {
            Log.i("BrightwaveCamera", "non si apre: " + error.getMessage());
            surface.release();
            thread.quitSafely();
            this.previewSurface = null;
            this.backgroundThread = null;
            this.backgroundHandler = null;
        }
    }

    public final void close() {
        // The static instance is cleared only when it still points at this view, so closing
        // another preview leaves it alone.
        if (instance == this) {
            instance = null;
        }
        // Each teardown step has its own try, so one failing close cannot skip the rest; the
        // session goes before the device, then the surface, then the thread.
        try {
            CameraCaptureSession cameraCaptureSession = this.captureSession;
            if (cameraCaptureSession != null) {
                cameraCaptureSession.close();
            }
        } catch (Throwable throwable) {
            ErrorLogger.createFailure(throwable);
        }
        try {
            CameraDevice cameraDevice = this.camera;
            if (cameraDevice != null) {
                cameraDevice.close();
            }
        } catch (Throwable throwable) {
            ErrorLogger.createFailure(throwable);
        }
        try {
            Surface surface = this.previewSurface;
            if (surface != null) {
                surface.release();
            }
        } catch (Throwable throwable) {
            ErrorLogger.createFailure(throwable);
        }
        try {
            HandlerThread handlerThread = this.backgroundThread;
            if (handlerThread != null) {
                handlerThread.quitSafely();
            }
        } catch (Throwable throwable) {
            ErrorLogger.createFailure(throwable);
        }
        // Clearing camera is what lets open() pass its already-open check next time.
        this.captureSession = null;
        this.camera = null;
        this.previewSurface = null;
        this.backgroundThread = null;
        this.backgroundHandler = null;
    }

    public final boolean getDavanti() {
        return this.front;
    }

    @Override
    public final void onDetachedFromWindow() {
        // Releasing the camera before super keeps the device from staying open after the view
        // leaves the window.
        this.close();
        super.onDetachedFromWindow();
    }

    /**
     * Shared across instances and read without locking; volatile makes the write in close()
     * visible to other threads.
     */
    public static volatile CameraPreview instance;

}
