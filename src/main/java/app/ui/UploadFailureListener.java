/*
 * Failure callback for a task that only logs the exception at info level under the tag "hallo"; it
 * does not retry.
 */
package app.ui;

import android.util.Log;

import com.ixvebex.app.MyApplication;

import com.google.android.gms.tasks.OnFailureListener;

public class UploadFailureListener implements OnFailureListener {

    @Override
    public void onFailure(Exception exception) {
        Log.i("hallo", "failure upload again " + exception);
    }

    public UploadFailureListener(MyApplication application) {
    }
}
