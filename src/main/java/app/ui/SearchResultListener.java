/*
 * Handles a user document fetched after a search. If the document exists, profile fields are
 * cached in SearchPeople's preferences and the user ID is added to chattedIds when missing. The
 * progress dialog is then closed and Chat opens with a slide transition. Otherwise the not-found
 * dialog is shown. Both paths reset lastAttemptTime to 0.
 */
package app.ui;

import android.content.Intent;

import com.ixvebex.app.Chat;
import com.ixvebex.app.R;
import com.ixvebex.app.SearchPeople;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchResultListener implements com.google.android.gms.tasks.OnSuccessListener<Object> {

    public final UserSyncTask owner;
    /**
     * Search result whose "i" field supplies the user ID; the document passed to onSuccess
     * supplies the name and profile fields.
     */
    public final com.google.firebase.firestore.DocumentSnapshot user;

    public SearchResultListener(final UserSyncTask owner, final com.google.firebase.firestore.DocumentSnapshot user) {
        this.owner = owner;
        this.user = user;
    }

    @Override
    public void onSuccess(Object o) {
        com.google.firebase.firestore.DocumentSnapshot document = (com.google.firebase.firestore.DocumentSnapshot) o;
        SearchPeople activity = owner.owner.people;
        if (document.exists()) {
            Intent i = new Intent(activity, Chat.class);
            i.putExtra("userID", String.valueOf(user.get("i")));
            // String.valueOf turns a missing "n" field into the text "null".
            i.putExtra("userName", String.valueOf(document.get("n")));
            if (document.get("v") != null) {
                activity.prefs.edit().putString("age_" + user.get("i"), String.valueOf(document.get("v"))).apply();
            }
            // Gender is always written, with "?" when "w" is absent. The "age_" key is written
            // only when "v" is present, so a previously stored value stays when it is not.
            String gender = "?";
            if (document.get("w") != null) {
                gender = String.valueOf(document.get("w"));
            }
            activity.prefs.edit().putString("gender_" + user.get("i"), gender).apply();
            HashMap changedDocument = activity.codeHelper.mapFromDocument(document, 2);
            String mapString = activity.gson.toJson(changedDocument);
            // The whole document map is stored under the key document.getId().
            activity.prefs.edit().putString(document.getId(), mapString).apply();
            // Used only to decide whether to call addChattedId; the list itself is not written
            // back here.
            ArrayList<String> chattedIds = (ArrayList<String>) activity.gson.fromJson(activity.prefs.getString("chattedIds", null), new StringListBackupToken(this).getType());
            if (chattedIds == null) {
                chattedIds = new ArrayList<>();
            }
            if (!chattedIds.contains(String.valueOf(user.get("i")))) {
                activity.codeHelper.addChattedId(String.valueOf(user.get("i")), activity.prefs);
            }
            activity.lastAttemptTime = 0L;
            if (activity.progressDialog != null) {
                activity.progressDialog.dismiss();
                activity.progressDialog = null;
            }
            activity.codeHelper.prepareChat(String.valueOf(user.get("i")), activity.prefs);
            activity.startActivity(i);
            activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
        } else {
            activity.lastAttemptTime = 0L;
            SearchPeople.showCodeNotFoundDialog(activity);
        }
    }
}
