/*
 * Completion handler that writes a stored map to a Realtime Database reference once an earlier
 * task finishes.
 */
package app.ui;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.ixvebex.app.MyApplication;

import java.util.HashMap;

public class FirestoreWriteCompleteListener implements OnCompleteListener<Void> {
    public final com.google.firebase.database.DatabaseReference writer;
    public final HashMap data;

    public FirestoreWriteCompleteListener(MyApplication myApplication, com.google.firebase.database.DatabaseReference writer, HashMap data) {
        this.writer = writer;
        this.data = data;
    }


    @Override
    public void onComplete(Task<Void> task) {
        // An OnCompleteListener runs on success and on failure alike, so this write follows either
        // outcome of the earlier task.
        writer.setValue(data);
    }
}
