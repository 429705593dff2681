// Stand-in for ML Kit's FaceDetection: hands out the stand-in FaceDetector. It finds no face
// unless a test's own call to setTestFaces(...) gives it faces to report.
package com.google.mlkit.vision.face;

import java.util.ArrayList;
import java.util.List;

public class FaceDetection {
    static List<Face> testFaces = new ArrayList<>();

    private FaceDetection() {
    }

    public static FaceDetector getClient(FaceDetectorOptions options) {
        return new FaceDetector();
    }

    /** Test hook, called by nothing in the app: the faces every later detection reports. */
    public static void setTestFaces(List<Face> faces) {
        testFaces = faces == null ? new ArrayList<>() : new ArrayList<>(faces);
    }
}
