/*
 * Handles a failed Firestore write for a profile request by undoing local bookkeeping and telling
 * the user. onFailure casts the exception to FirebaseFirestoreException and branches on its code:
 * PERMISSION_DENIED means the profile was already requested, and any other code means the request
 * failed. Either path may drop the profile id from the caller's requestedList and store the list
 * again as JSON under "requestedArray". It then shows a one-button error dialog unless the
 * activity is finishing.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.ixvebex.app.R;

import java.util.ArrayList;

public class PermissionRequestFailureListener implements OnFailureListener {
    public final Activity activity;
    public final SharedPreferences prefs;
    /**
     * Raw list of requested profile ids. It is the caller's own instance, so removals made here
     * are visible to whoever passed it in.
     */
    public final ArrayList requestedList;
    public final ChatItem profile;
    public final MainScreen styler;
    public final Context context;


    public PermissionRequestFailureListener(MainScreen styler2, SharedPreferences preferences, ArrayList array, ChatItem profile2, Activity activity2, Context context2) {
        this.styler = styler2;
        this.prefs = preferences;
        this.requestedList = array;
        this.profile = profile2;
        this.activity = activity2;
        this.context = context2;

    }

    @Override
    public void onFailure(@NonNull Exception e) {
        FirebaseFirestoreException exception = (FirebaseFirestoreException) e;
        if (exception.getCode().equals(FirebaseFirestoreException.Code.PERMISSION_DENIED)) { //already requested
            // On PERMISSION_DENIED the id is removed only when the boughtRequestAgain preference
            // is exactly "2"; otherwise the local record stays as it is.
            if (prefs.getString("boughtRequestAgain", "0").equals("2")&&requestedList.contains(profile.id)) {
                requestedList.remove(profile.id);
                // The whole list is serialized again with the styler's Gson and saved with
                // apply(), which writes asynchronously and replaces the earlier value under this
                // key.
                prefs.edit().putString("requestedArray", styler.gson.toJson(requestedList)).apply();
            }
            // A finishing activity gets no dialog, so no window is shown for an activity that is
            // being torn down.
            if (this.activity.isFinishing()) {
                return;
            }
            AlertDialog dialog = new AlertDialog.Builder(this.context).create();
            dialog.setTitle(this.context.getString(R.string.FEHLER_));
            dialog.setMessage(this.context.getString(R.string.BEREITS_ANGEFRAGT));
            dialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        } else {
            // Any other error code removes the id whenever it is present, so the local list no
            // longer records this profile as requested.
            if (requestedList.contains(profile.id)) {
                requestedList.remove(profile.id);
                prefs.edit().putString("requestedArray", styler.gson.toJson(requestedList)).apply();
            }
            if (this.activity.isFinishing()) {
                return;
            }
            AlertDialog dialog = new AlertDialog.Builder(this.context).create();
            dialog.setTitle(this.context.getString(R.string.FEHLER_));
            dialog.setMessage(this.context.getString(R.string.ANFRAGE_KONNTE_NICHT));
            dialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
