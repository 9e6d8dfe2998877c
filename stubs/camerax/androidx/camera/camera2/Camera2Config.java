/*
 * Stand-in for CameraX's early (1.0.0-alpha) API, which no served CameraX version has. There is no
 * camera device here: only the members the app calls, doing no camera work.
 */
package androidx.camera.camera2;

import androidx.camera.core.CameraXConfig;

/**
 * Configurations for the Camera2 implementation of CameraX.
 */
public final class Camera2Config {

    private Camera2Config() {
    }

    /**
     * Returns the default configuration.
     */
    public static CameraXConfig defaultConfig() {
        return new CameraXConfig();
    }
}
