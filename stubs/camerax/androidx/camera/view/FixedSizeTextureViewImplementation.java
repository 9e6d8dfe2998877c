/*
 * Stand-in for CameraX's early (1.0.0-alpha) API, which no served CameraX version has. There is no
 * camera device here: only the members the app calls, doing no camera work.
 */
package androidx.camera.view;

import androidx.camera.core.Preview;

/**
 * Shows the preview in a TextureView of a fixed size inside a {@link PreviewView}.
 */
public class FixedSizeTextureViewImplementation {

    private PreviewView mParent;

    private final Preview.PreviewSurfaceProvider mPreviewSurfaceProvider = new Preview.PreviewSurfaceProvider() {
    };

    /**
     * Attaches this implementation to the view the preview is shown in.
     */
    public void init(PreviewView parent) {
        mParent = parent;
    }

    public Preview.PreviewSurfaceProvider getPreviewSurfaceProvider() {
        return mPreviewSurfaceProvider;
    }
}
