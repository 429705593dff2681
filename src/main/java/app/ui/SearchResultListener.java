package app.ui;

import android.content.Intent;

import com.ixvebex.app.Chat;
import com.ixvebex.app.R;
import com.ixvebex.app.SearchPeople;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchResultListener implements d.e.b.c.o.g_2 {

    public final UserSyncTask owner;
    public final d.e.e.z.h_2 user;

    public SearchResultListener(final UserSyncTask owner, final d.e.e.z.h_2 user) {
        this.owner = owner;
        this.user = user;
    }

    @Override
    public void a(Object o) {
        d.e.e.z.h_2 document = (d.e.e.z.h_2) o;
        SearchPeople activity = owner.owner.people;
        // When b() is false, lastAttemptTime is reset and the code-not-found dialog is shown
        // instead.
        if (document.b()) {
            Intent i = new Intent(activity, Chat.class);
            i.putExtra("userID", String.valueOf(user.c("i")));
            i.putExtra("userName", String.valueOf(document.c("n")));
            if (document.c("v") != null) {
                // Age is written only when "v" is present. Gender is always written, as "?"
                // without "w", so an older stored gender is overwritten.
                activity.prefs.edit().putString("age_" + user.c("i"), String.valueOf(document.c("v"))).apply();
            }
            String gender = "?";
            if (document.c("w") != null) {
                gender = String.valueOf(document.c("w"));
            }
            activity.prefs.edit().putString("gender_" + user.c("i"), gender).apply();
            HashMap changedDocument = activity.codeHelper.documentToMap(document, 2);
            String mapString = activity.gson.f(changedDocument);
            // The whole document map is stored under the key document.f().
            activity.prefs.edit().putString(document.f(), mapString).apply();
            ArrayList<String> chattedIds = (ArrayList<String>) activity.gson.b(activity.prefs.getString("chattedIds", null), new StringListBackupToken(this).b);
            if (chattedIds == null) {
                chattedIds = new ArrayList<>();
            }
            // The list read here serves only this membership check; addChattedId does the storing.
            if (!chattedIds.contains(String.valueOf(user.c("i")))) {
                activity.codeHelper.addChattedId(String.valueOf(user.c("i")), activity.prefs);
            }
            // lastAttemptTime is reset on both branches.
            activity.lastAttemptTime = 0L;
            if (activity.progressDialog != null) {
                activity.progressDialog.dismiss();
                activity.progressDialog = null;
            }
            activity.codeHelper.prepareChat(String.valueOf(user.c("i")), activity.prefs);
            activity.startActivity(i);
            // The transition override must follow startActivity to apply to this launch.
            activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
        } else {
            activity.lastAttemptTime = 0L;
            SearchPeople.showCodeNotFoundDialog(activity);
        }
    }
}
