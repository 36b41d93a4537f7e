package app.ui;

import android.hardware.camera2.CameraDevice;
import android.util.Log;
import android.view.Surface;

import errors.ErrorLogger;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;

/**
 * When the camera opens, starts a capture session on the preview surface. On disconnect or error
 * it closes the device and drops the held reference.
 */
public final class PreviewStateCallback extends CameraDevice.StateCallback {

	public final CameraPreview cameraHolder;

	public final CameraPreview previewHolder;

	public final Surface surface;

	public PreviewStateCallback(CameraPreview cameraPreview, CameraPreview cameraPreview2, Surface surface) {
		this.cameraHolder = cameraPreview;
		this.previewHolder = cameraPreview2;
		this.surface = surface;
	}

	@Override
	public final void onDisconnected(CameraDevice cameraDevice) {
		Intrinsics.checkNotNullParameter(cameraDevice, "c");
		// Clearing the reference after close keeps a closed device from being reused.
		cameraDevice.close();
		this.cameraHolder.camera = null;
	}

	@Override
	public final void onError(CameraDevice cameraDevice, int i) {
		Intrinsics.checkNotNullParameter(cameraDevice, "c");
		Log.i("AcornCamera", "telecamera in errore: " + i);
		cameraDevice.close();
		this.cameraHolder.camera = null;
	}

	@Override
	public final void onOpened(CameraDevice cameraDevice) {
		Intrinsics.checkNotNullParameter(cameraDevice, "c");
		this.cameraHolder.camera = cameraDevice;
		// The shared instance is set only after a device has actually opened.
		CameraPreview.instance = this.previewHolder;
		Surface surface = this.surface;
		CameraPreview cameraPreview = this.cameraHolder;
		try {
			cameraDevice.createCaptureSession(CollectionsKt.listOf(surface), new CameraSessionCallback(cameraPreview, cameraDevice, surface), cameraPreview.backgroundHandler);
		} catch (Throwable th) {
			ErrorLogger.createFailure(th);
		}
	}
}
