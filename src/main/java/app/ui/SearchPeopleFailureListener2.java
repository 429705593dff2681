/*
 * When a task in the UserSyncTask chain fails, resets lastAttemptTime to 0 on the screen reached
 * through owner.owner.owner, and dismisses and clears its progress dialog if one exists.
 */
package app.ui;

import com.google.android.gms.tasks.OnFailureListener;

public class SearchPeopleFailureListener2 implements OnFailureListener {
    public final UserSyncTask owner;

    @Override
    public void onFailure(Exception exception) {
        owner.owner.owner.lastAttemptTime = 0;
        if (owner.owner.owner.progressDialog != null) {
            owner.owner.owner.progressDialog.dismiss();
            owner.owner.owner.progressDialog = null;
        }
    }

    public SearchPeopleFailureListener2(UserSyncTask userSyncTask) {
        this.owner = userSyncTask;
    }
}
