/*
 * Stand-in for CameraX's early (1.0.0-alpha) API, which no served CameraX version has. There is no
 * camera device here: only the members the app calls, doing no camera work.
 */
package androidx.camera.core;

/**
 * Base of the use cases bound to a lifecycle.
 */
public abstract class UseCase {
}
