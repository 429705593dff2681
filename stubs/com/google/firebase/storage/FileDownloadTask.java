// Stand-in for the Firebase Storage SDK's FileDownloadTask: a finished download into a file by the Storage stand-in.
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;

public class FileDownloadTask extends StorageTask<FileDownloadTask.TaskSnapshot> {
    FileDownloadTask(Task<TaskSnapshot> task) { super(task); }

    public static class TaskSnapshot {
        TaskSnapshot() {}
    }
}
