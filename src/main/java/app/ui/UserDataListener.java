/*
 * Merges a fetched user document into SharedPreferences. The "p" list is added to the JSON list
 * "chattedIds", each "in" entry is written under an "insta_" key, and "b" is added to the JSON
 * list "bonusCodesArr". In between, up to 500 documents of a/<googleID>/d are requested and
 * handed, with the merged chatted list, to DeniedArrayCallback.
 */
package app.ui;

import android.content.SharedPreferences;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.ixvebex.app.MyApplication;

import java.lang.reflect.Type;
import java.util.ArrayList;

import app.util.PrefHelper;

public class UserDataListener implements OnSuccessListener {

    public final MyApplication app;

    @Override
    public void onSuccess(Object o) {
        // Unchecked cast; this listener expects a DocumentSnapshot result.
        DocumentSnapshot document = (DocumentSnapshot) o;
        if (document.exists()) {
            // Benutze diesen Token da sonst Fehler kommt bei der Konvertierung
            Type listType = new StringListToken(this).getType();
            // Gson returns null for a null JSON string, hence the empty-list fallback when
            // "chattedIds" was never stored.
            String chattedJSON = app.prefs.getString("chattedIds", null);
            ArrayList<String> chattedArrayList = app.jsonParser.fromJson(chattedJSON, listType);
            if (chattedArrayList == null) {
                chattedArrayList = new ArrayList<>();
            }
            // Holt sich die Liste aus dieser App, hänge neue hinzu dann überschreibe
            if (document.get("p") != null) {
                // With no stored list, the remote list replaces it; otherwise the remote IDs are
                // appended and duplicates are not removed.
                if (app.prefs.getString("chattedIds", "").equals("")) {
                    chattedArrayList = (ArrayList<String>) document.get("p");
                } else {
                    chattedArrayList.addAll((ArrayList<String>) document.get("p"));
                }
                SharedPreferences.Editor editor = app.prefs.edit();
                PrefHelper.putJson(app.jsonParser, chattedArrayList, editor, "chattedIds");
            }
            // Jede ID aus "in" wird mit Präfix "insta_" gespeichert
            if (document.get("in") != null) {
                for (String tinyAppInstaId : (ArrayList<String>) document.get("in")) {
                    // Each ID gets its own editor with the value "2".
                    PrefHelper.putPrefixedString("insta_", tinyAppInstaId, app.prefs.edit(), "2");
                }
            }
            // The query starts before the bonus codes are handled, and its callback runs later
            // with the chatted list as merged above. "abc" is used when no googleID is stored.
            FirebaseFirestore.getInstance().collection("a").document(app.prefs.getString("googleID", "abc")).
                    collection("d").limit(500L).get().addOnCompleteListener(
                    new DeniedArrayCallback(this, listType, chattedArrayList)
            );
            // Bonuscodes übernehmen
            if (document.get("b") != null) {
                ArrayList<String> bonusArrayList;
                // Same rule as for "p": replace when nothing is stored, otherwise append and keep
                // duplicates.
                if(app.prefs.getString("bonusCodesArr", "").equals("")) {
                    bonusArrayList = (ArrayList<String>) document.get("b");
                } else {
                    String bonusCodes = app.prefs.getString("bonusCodesArr", null);
                    bonusArrayList = app.jsonParser.fromJson(bonusCodes, listType);
                    if (bonusArrayList == null) {
                        bonusArrayList = new ArrayList<>();
                    }
                    bonusArrayList.addAll((ArrayList<String>) document.get("b"));
                }
                SharedPreferences.Editor editor = app.prefs.edit();
                PrefHelper.putJson(app.jsonParser, bonusArrayList, editor, "bonusCodesArr");
            }
        }
        // Written whichever way document.exists() turned out.
        PrefHelper.putString(app.prefs, "downloadHome", "2");
    }

    public UserDataListener(MyApplication application) {
        app = application;
    }
}
