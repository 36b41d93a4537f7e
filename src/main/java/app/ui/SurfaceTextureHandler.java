/*
 * Ties a CameraPreview to its TextureView's surface: the preview is opened as soon as the surface
 * exists and closed when it is destroyed, while size changes and frame updates are ignored.
 */
package app.ui;

import android.graphics.SurfaceTexture;
import android.view.TextureView;

import kotlin.jvm.internal.Intrinsics;

public final class SurfaceTextureHandler implements TextureView.SurfaceTextureListener {
    public final CameraPreview preview;

    @Override
    public final void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        Intrinsics.checkNotNullParameter(surfaceTexture, "st");
    }

    @Override
    public final void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
        Intrinsics.checkNotNullParameter(surfaceTexture, "st");
    }

    public SurfaceTextureHandler(CameraPreview cameraPreview) {
        this.preview = cameraPreview;
    }

    @Override
    public final void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        Intrinsics.checkNotNullParameter(surfaceTexture, "st");
        this.preview.open();
    }

    @Override
    public final boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        Intrinsics.checkNotNullParameter(surfaceTexture, "st");
        this.preview.close();
        // Returning true tells TextureView it may release the SurfaceTexture itself, as nothing
        // renders into it after close.
        return true;
    }
}
