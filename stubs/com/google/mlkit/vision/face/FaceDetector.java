// Stand-in for ML Kit's FaceDetector: reports FaceDetection's test faces (none by default),
// completed on the main thread; an image under 32 px a side fails as in ML Kit.
package com.google.mlkit.vision.face;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.mlkit.common.MlKitException;
import com.google.mlkit.vision.common.InputImage;

import java.util.ArrayList;
import java.util.List;

public class FaceDetector {
    FaceDetector() {
    }

    public Task<List<Face>> process(InputImage image) {
        TaskCompletionSource<List<Face>> source = new TaskCompletionSource<>();
        List<Face> faces = new ArrayList<>(FaceDetection.testFaces);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (image.getWidth() < 32 || image.getHeight() < 32) {
                source.setException(new MlKitException("InputImage width and height should be at least 32!", 3));
            } else {
                source.setResult(faces);
            }
        });
        return source.getTask();
    }
}
