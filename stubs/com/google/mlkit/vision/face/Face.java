// Stand-in for ML Kit's Face: a detected face's head angles and eye-open probabilities.
package com.google.mlkit.vision.face;

public class Face {
    private final float x, y, z;
    private final Float leftEyeOpen, rightEyeOpen;

    /** For tests, to give FaceDetection.setTestFaces(...) a face (probabilities may be null). */
    public Face(float headEulerAngleX, float headEulerAngleY, float headEulerAngleZ,
                Float leftEyeOpenProbability, Float rightEyeOpenProbability) {
        x = headEulerAngleX;
        y = headEulerAngleY;
        z = headEulerAngleZ;
        leftEyeOpen = leftEyeOpenProbability;
        rightEyeOpen = rightEyeOpenProbability;
    }

    public float getHeadEulerAngleX() {
        return x;
    }

    public float getHeadEulerAngleY() {
        return y;
    }

    public float getHeadEulerAngleZ() {
        return z;
    }

    public Float getLeftEyeOpenProbability() {
        return leftEyeOpen;
    }

    public Float getRightEyeOpenProbability() {
        return rightEyeOpen;
    }
}
