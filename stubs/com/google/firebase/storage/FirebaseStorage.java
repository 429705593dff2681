// Stand-in for the Firebase Storage SDK's FirebaseStorage: objects are files in the folder "firebase-storage" of the
// app's files dir; results come back on the main looper.
package com.google.firebase.storage;

import android.content.Context;

import java.io.File;

public class FirebaseStorage {
    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    public static FirebaseStorage getInstance() { return INSTANCE; }

    public StorageReference getReference() { return new StorageReference(""); }

    /** The folder of the running app (found through ActivityThread, as there is no FirebaseApp here). */
    static File root() {
        try {
            Context app = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            return new File(app.getFilesDir(), "firebase-storage");
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
