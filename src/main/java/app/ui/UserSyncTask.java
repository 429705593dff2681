/*
 * Handles the result of looking up an entered code as a Firestore document. A missing document
 * shows the not-found dialog. A document with a user ID in field "i" is checked against the user's
 * own ID, may lead to a record in collection "e", and continues in SearchResultListener after that
 * user's profile loads from "p". Without "i", the document is a bonus code: its ID is added once
 * to the local bonusCodesArr list and to field "b" in collection "h", and its CDE or coins value
 * is credited to a preference counter.
 */
package app.ui;

import com.google.firebase.firestore.FirebaseFirestore;
import com.ixvebex.app.R;
import com.ixvebex.app.SearchPeople;
import com.ixvebex.app.SearchPeople.SearchPeopleCallback;

import androidx.appcompat.app.AlertDialog;
import app.util.PrefHelper;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.Executor;

public class UserSyncTask implements OnSuccessListener<DocumentSnapshot> {

    public final SearchPeopleCallback owner;
    public final String ownId;

    public UserSyncTask(SearchPeopleCallback owner, String ownId) {
        this.owner = owner;
        this.ownId = ownId;
    }

    @Override
    public void onSuccess(DocumentSnapshot queryDocumentSnapshots) {
        if(queryDocumentSnapshots.exists()) {
            // the code document exists
            if(queryDocumentSnapshots.get("i") != null) {
                // Compares against the stored googleID (default "abc"); equality means the code
                // belongs to this user, so attempts and progress are reset before the error.
                if (queryDocumentSnapshots.get("i").equals(owner.host.prefs.getString("googleID", "abc"))) {
                    owner.host.lastAttemptTime = 0;
                    if (owner.host.progressDialog != null) {
                        owner.host.progressDialog.dismiss();
                        owner.host.progressDialog = null;
                    }

                    // The method stops here only while the activity is alive; when it is
                    // finishing, flow continues to the blocks below.
                    if (!owner.host.isFinishing()) {
                        AlertDialog errorDialog = new AlertDialog.Builder(owner.host.context).create();
                        errorDialog.setTitle(owner.host.getString(R.string.FEHLER_));
                        errorDialog.setMessage(owner.host.getString(R.string.EIGENER_CODE));
                        errorDialog.setButton(-1, "OK", new OkDismissListener(this));
                        errorDialog.show();
                        return;
                    }
                }
                // The record is written only when isRestricted is false and neither block key is
                // "yes". For user ID X, those keys are iBlockedHim_X and heBlockedMe_X.
                if (!owner.host.codeHelper.isRestricted(owner.host.context) && !owner.host.prefs.getString(PrefHelper.newBuilder("iBlockedHim_").append(queryDocumentSnapshots.get("i")).toString(), "no").equals("yes") && !owner.host.prefs.getString(PrefHelper.newBuilder("heBlockedMe_").append(queryDocumentSnapshots.get("i")).toString(), "no").equals("yes")) {
                    HashMap<String, Object> newMap = new HashMap<>();
                    newMap.put("c", ownId);
                    newMap.put("i", queryDocumentSnapshots.get("i"));
                    // serverTimestamp makes Firestore fill in the server time rather than the
                    // device clock.
                    newMap.put("t", com.google.firebase.firestore.FieldValue.serverTimestamp());
                    newMap.put("u", owner.host.prefs.getString("name", ""));
                    // Uses this user's googleID as the document ID, so set replaces any earlier
                    // record from this user.
                    FirebaseFirestore.getInstance().collection("e").document(owner.host.prefs.getString("googleID", "abc")).set(newMap);
                }

                //lade profildaten des profils mit dem der chat entsteht
                Task<DocumentSnapshot> profileTask = FirebaseFirestore.getInstance().collection("p").document(String.valueOf(queryDocumentSnapshots.get("i"))).get();
                // Both listeners run on the main thread, so they can update dialogs directly.
                Executor executor = com.google.android.gms.tasks.TaskExecutors.MAIN_THREAD;
                profileTask.addOnSuccessListener(executor, new SearchResultListener(this, queryDocumentSnapshots));
                profileTask.addOnFailureListener(executor, new SearchPeopleFailureListener2(this));
                // The bonus-code handling below is skipped; the profile listeners finish this
                // flow.
                return;
            }

            // no user id: the document is a bonus code
            owner.host.lastAttemptTime = 0;
            // Reset before any dialog so the next attempt is not delayed and the spinner does not
            // stay open.
            if(owner.host.progressDialog != null) {
                owner.host.progressDialog.dismiss();
                owner.host.progressDialog = null;
            }
            // The redeemed list is stored as JSON; a missing preference parses to null and starts
            // an empty list.
            String json2 = owner.host.prefs.getString("bonusCodesArr", null);
            Type type2 = new ChattedListTypeToken(this).getType();
            ArrayList<String> CDE_ARR = owner.host.gson.fromJson(json2, type2);
            if(CDE_ARR == null) {
                CDE_ARR = new ArrayList<>();
            }
            // A code is credited only if its ID is not yet in the local list; a known ID shows the
            // already-redeemed dialog instead.
            if(!CDE_ARR.contains(queryDocumentSnapshots.getId())) {
                CDE_ARR.add(queryDocumentSnapshots.getId());
                // The local list is saved before the server update starts, so the code stays
                // marked here even if that update fails.
                owner.host.prefs.edit().putString("bonusCodesArr", owner.host.gson.toJson(CDE_ARR)).apply();
                //collect code dass es eingelöst wurde
                HashMap<String, Object> CDEData = new HashMap<>();
                // arrayUnion adds the ID to field "b" without duplicating an entry already
                // present.
                CDEData.put("b", com.google.firebase.firestore.FieldValue.arrayUnion(queryDocumentSnapshots.getId()));
                Task<Void> collectTask = FirebaseFirestore.getInstance().collection("h").document(owner.host.prefs.getString("googleID", "abc")).update(CDEData);
                // The failure listener receives CDEData along with this task.
                collectTask.addOnFailureListener(com.google.android.gms.tasks.TaskExecutors.MAIN_THREAD, new FirestoreRetryFailureListener(this, CDEData));

                // CDE is checked first, so a document with both fields only credits CDE, and a
                // document with neither gives nothing and shows no dialog. The value is parsed
                // from its string form: CDE 5 on an extraCDE of 2 stores 7.
                if(queryDocumentSnapshots.get("CDE") != null) {
                    owner.host.prefs.edit().putInt("extraCDE", owner.host.prefs.getInt("extraCDE", 0) + Integer.parseInt(String.valueOf(queryDocumentSnapshots.get("CDE")))).apply();

                    // The credit is already saved, so it counts even when no dialog can be shown.
                    if(owner.host.isFinishing()) {
                        return;
                    }
                    AlertDialog codeDialog = new AlertDialog.Builder(owner.host.context).create();
                    codeDialog.setTitle(owner.host.getString(R.string.GUTSCHEINCODE_));
                    codeDialog.setMessage(owner.host.getString(R.string.GUTSCHEINCODE_SMS, queryDocumentSnapshots.get("CDE")));
                    codeDialog.setButton(-1, "OK", new OkDismissListener(this));
                    codeDialog.show();
                } else if(queryDocumentSnapshots.get("coins") != null) {
                    // Coins are parsed the same way and added to restCoins, which starts from 0
                    // when unset.
                    owner.host.prefs.edit().putInt("restCoins", owner.host.prefs.getInt("restCoins", 0) + Integer.parseInt(String.valueOf(queryDocumentSnapshots.get("coins")))).apply();

                    if(owner.host.isFinishing()) {
                        return;
                    }
                    AlertDialog codeDialog = new AlertDialog.Builder(owner.host.context).create();
                    codeDialog.setTitle(owner.host.getString(R.string.GUTSCHEINCODE_));
                    codeDialog.setMessage(owner.host.getString(R.string.GUTSCHEINCODE_CHAT, queryDocumentSnapshots.get("coins")));
                    codeDialog.setButton(-1, "OK", new DismissDialogListener(this));
                    codeDialog.show();
                }
            } else {
                if(owner.host.isFinishing()) {
                    return;
                }
                AlertDialog errorDialog = new AlertDialog.Builder(owner.host.context).create();
                errorDialog.setTitle(owner.host.getString(R.string.GUTSCHEINCODE_));
                errorDialog.setMessage(owner.host.getString(R.string.CODE_WURDE_BEREITS_EINGELOEST));
                errorDialog.setButton(-1, "OK", new DismissDialogListener(this));
                errorDialog.show();
            }
        } else {
            SearchPeople.showCodeNotFoundDialog(owner.host);
        }
    }
}
