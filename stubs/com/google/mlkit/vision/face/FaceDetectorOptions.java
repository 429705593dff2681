// Stand-in for ML Kit's FaceDetectorOptions: the stand-in detector needs none of them.
package com.google.mlkit.vision.face;

/**
 * Builder setters here ignore their arguments, unlike ML Kit's, whose built options keep each
 * chosen setting.
 */
public class FaceDetectorOptions {
    public static final int LANDMARK_MODE_NONE = 1, CONTOUR_MODE_NONE = 1,
            CLASSIFICATION_MODE_ALL = 2, PERFORMANCE_MODE_ACCURATE = 2;

    FaceDetectorOptions() {
    }

    public static class Builder {
        public Builder setLandmarkMode(int mode) {
            return this;
        }

        public Builder setContourMode(int mode) {
            return this;
        }

        public Builder setClassificationMode(int mode) {
            return this;
        }

        public Builder setPerformanceMode(int mode) {
            return this;
        }

        public Builder setMinFaceSize(float size) {
            return this;
        }

        public FaceDetectorOptions build() {
            return new FaceDetectorOptions();
        }
    }
}
