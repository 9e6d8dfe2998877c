/*
 * Stand-in for CameraX's early (1.0.0-alpha) API, which no served CameraX version has. There is no
 * camera device here: only the members the app calls, doing no camera work.
 */
package androidx.camera.core;

/**
 * Aspect ratios a use case can target.
 */
public final class AspectRatio {

    public static final int RATIO_4_3 = 0;
    public static final int RATIO_16_9 = 1;

    private AspectRatio() {
    }
}
