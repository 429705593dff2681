// Stand-in for the Firebase Storage SDK's UploadTask: a finished upload of the Storage stand-in.
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;

public class UploadTask extends StorageTask<UploadTask.TaskSnapshot> {
    UploadTask(Task<TaskSnapshot> task) { super(task); }

    public static class TaskSnapshot {
        TaskSnapshot() {}
    }
}
