// Stand-in for the Firebase Storage SDK's FirebaseStorage: objects are files in the folder "firebase-storage" of the
// app's files dir; results come back on the main looper.
package com.google.firebase.storage;

import java.io.File;

import standin.StandIn;

public class FirebaseStorage {
    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    public static FirebaseStorage getInstance() { return INSTANCE; }

    public StorageReference getReference() { return new StorageReference(""); }

    /** The folder of the running app (found through ActivityThread, as there is no FirebaseApp here). */
    static File root() {
        return new File(StandIn.app().getFilesDir(), "firebase-storage");
    }
}
