/*
 * Stand-in for CameraX's early (1.0.0-alpha) API, which no served CameraX version has. There is no
 * camera device here: only the members the app calls, doing no camera work.
 */
package androidx.camera.core;

/**
 * Chooses a camera by the direction its lens faces.
 */
public final class CameraSelector {

    public static final int LENS_FACING_FRONT = 0;
    public static final int LENS_FACING_BACK = 1;

    private final int mLensFacing;

    CameraSelector(int lensFacing) {
        mLensFacing = lensFacing;
    }

    public static final class Builder {

        private int mLensFacing = LENS_FACING_BACK;

        public Builder requireLensFacing(int lensFacing) {
            mLensFacing = lensFacing;
            return this;
        }

        public CameraSelector build() {
            return new CameraSelector(mLensFacing);
        }
    }
}
