/*
 * Stand-in for CameraX's early (1.0.0-alpha) API, which no served CameraX version has. There is no
 * camera device here: only the members the app calls, doing no camera work.
 */
package androidx.camera.core;

import android.util.Size;

/**
 * Configuration of a {@link VideoCapture}.
 */
public final class VideoCaptureConfig {

    private VideoCaptureConfig() {
    }

    /**
     * Collects the recording settings. No encoder runs here, so they are not kept.
     */
    public static final class Builder {

        public Builder setTargetRotation(int rotation) {
            return this;
        }

        public Builder setBitRate(int bitRate) {
            return this;
        }

        public Builder setAudioSampleRate(int sampleRate) {
            return this;
        }

        public Builder setAudioBitRate(int bitRate) {
            return this;
        }

        public Builder setVideoFrameRate(int videoFrameRate) {
            return this;
        }

        public Builder setDefaultResolution(Size resolution) {
            return this;
        }

        public VideoCapture build() {
            return new VideoCapture();
        }
    }
}
