// Stand-in for ML Kit's FaceDetector: reports FaceDetection's test faces (none by default),
// completed on the main thread; an image under 32 px a side fails as in ML Kit.
package com.google.mlkit.vision.face;

import com.google.android.gms.tasks.Task;
import com.google.mlkit.common.MlKitException;
import com.google.mlkit.vision.common.InputImage;

import java.util.ArrayList;
import java.util.List;

import standin.StandIn;

public class FaceDetector {
    FaceDetector() {
    }

    public Task<List<Face>> process(InputImage image) {
        boolean tooSmall = image.getWidth() < 32 || image.getHeight() < 32;
        return StandIn.done(new ArrayList<>(FaceDetection.testFaces),
                tooSmall ? new MlKitException("InputImage width and height should be at least 32!", 3) : null);
    }

    /** Nothing is held here to release. */
    public void close() {
    }
}
