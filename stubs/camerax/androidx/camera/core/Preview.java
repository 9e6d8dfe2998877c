/*
 * Stand-in for CameraX's early (1.0.0-alpha) API, which no served CameraX version has. There is no
 * camera device here: only the members the app calls, doing no camera work.
 */
package androidx.camera.core;

/**
 * Camera preview use case. Without a camera no frame reaches the surface provider.
 */
public class Preview extends UseCase {

    private PreviewSurfaceProvider mSurfaceProvider;

    Preview() {
    }

    /**
     * Sets the provider of the surface the preview is drawn on.
     */
    public void setPreviewSurfaceProvider(PreviewSurfaceProvider previewSurfaceProvider) {
        mSurfaceProvider = previewSurfaceProvider;
    }

    /**
     * Provides the surface a preview is drawn on.
     */
    public interface PreviewSurfaceProvider {
    }

    public static final class Builder {

        /**
         * The ratio only sizes camera frames, and there are none here.
         */
        public Builder setTargetAspectRatio(int aspectRatio) {
            return this;
        }

        public Preview build() {
            return new Preview();
        }
    }
}
