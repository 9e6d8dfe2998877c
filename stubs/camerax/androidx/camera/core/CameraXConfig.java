/*
 * Stand-in for CameraX's early (1.0.0-alpha) API, which no served CameraX version has. There is no
 * camera device here: only the members the app calls, doing no camera work.
 */
package androidx.camera.core;

/**
 * Configuration handed to {@link CameraX#initialize}.
 */
public class CameraXConfig {

    /**
     * Supplies the configuration CameraX starts with.
     */
    public interface Provider {
        CameraXConfig getCameraXConfig();
    }
}
