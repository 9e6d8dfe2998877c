/*
 * Stand-in for CameraX's early (1.0.0-alpha) API, which no served CameraX version has. There is no
 * camera device here: only the members the app calls, doing no camera work.
 */
package androidx.camera.core;

import android.content.Context;

/**
 * Process-wide CameraX entry points.
 */
public final class CameraX {

    private static CameraXConfig sConfig;

    private CameraX() {
    }

    /**
     * Keeps the configuration; there is no camera service to connect to.
     */
    public static void initialize(Context context, CameraXConfig config) {
        sConfig = config;
    }

    /**
     * Unbinds every use case from its lifecycle.
     */
    public static void unbindAll() {
        androidx.camera.lifecycle.ProcessCameraProvider.unbindAllUseCases();
    }

    /**
     * Forgets the configuration given to {@link #initialize}.
     */
    public static void shutdown() {
        sConfig = null;
    }
}
