// Stand-in for the Firebase Storage SDK's StorageReference: a path of the Storage stand-in's folder.
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class StorageReference {
    private final String path;

    StorageReference(String path) { this.path = path; }

    public StorageReference child(String child) {
        String joined = path.isEmpty() ? child : path + "/" + child;
        return new StorageReference(joined.replaceAll("/+", "/").replaceAll("^/|/$", ""));
    }

    private File file() { return new File(FirebaseStorage.root(), path); }

    /** Stores the bytes; the metadata is accepted and not kept. */
    public UploadTask putBytes(byte[] bytes, StorageMetadata metadata) {
        File f = file();
        Exception error = null;
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(bytes);
        } catch (IOException e) {
            error = new StorageException(StorageException.ERROR_UNKNOWN, e);
        }
        return new UploadTask(StorageTask.done(new UploadTask.TaskSnapshot(), error));
    }

    /** Copies the object into the given file; fails with ERROR_OBJECT_NOT_FOUND when there is none. */
    public FileDownloadTask getFile(File destination) {
        Exception error = null;
        if (!file().isFile()) error = new StorageException(StorageException.ERROR_OBJECT_NOT_FOUND, null);
        else try {
            Files.copy(file().toPath(), destination.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            error = new StorageException(StorageException.ERROR_UNKNOWN, e);
        }
        return new FileDownloadTask(StorageTask.done(new FileDownloadTask.TaskSnapshot(), error));
    }

    public Task<Void> delete() {
        return StorageTask.done(null, file().delete() ? null : new StorageException(StorageException.ERROR_OBJECT_NOT_FOUND, null));
    }
}
