package app.ui;

import com.google.firebase.firestore.FirebaseFirestore;
import com.ixvebex.app.R;
import com.ixvebex.app.SearchPeople;
import com.ixvebex.app.SearchPeople.SearchPeopleCallback;

import c.b.c.AlertDialog;
import d.a.b.a.PrefHelper;
import d.e.b.c.o.OnSuccessListener;
import d.e.b.c.o.Task;
import d.e.e.z.DocumentSnapshot;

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
        if(queryDocumentSnapshots.b()) {
            // the code document exists
            if(queryDocumentSnapshots.c("i") != null) {
                if (queryDocumentSnapshots.c("i").equals(owner.host.prefs.getString("googleID", "abc"))) {
                    owner.host.lastAttemptTime = 0;
                    if (owner.host.progressDialog != null) {
                        owner.host.progressDialog.dismiss();
                        owner.host.progressDialog = null;
                    }

                    if (!owner.host.isFinishing()) {
                        AlertDialog errorDialog = new AlertDialog.Builder(owner.host.context).a();
                        errorDialog.setTitle(owner.host.getString(R.string.FEHLER_));
                        errorDialog.setMessage(owner.host.getString(R.string.EIGENER_CODE));
                        errorDialog.setButton(-1, "OK", new OwnCodeDialogListener(this));
                        errorDialog.show();
                        return;
                    }
                }
                if (!owner.host.codeHelper.isRestricted(owner.host.context) && !owner.host.prefs.getString(PrefHelper.startBuilder("iBlockedHim_").append(queryDocumentSnapshots.c("i")).toString(), "no").equals("yes") && !owner.host.prefs.getString(PrefHelper.startBuilder("heBlockedMe_").append(queryDocumentSnapshots.c("i")).toString(), "no").equals("yes")) {
                    HashMap<String, Object> newMap = new HashMap<>();
                    newMap.put("c", ownId);
                    newMap.put("i", queryDocumentSnapshots.c("i"));
                    newMap.put("t", d.e.e.z.l.b);
                    newMap.put("u", owner.host.prefs.getString("name", ""));
                    FirebaseFirestore.c().a("e").p(owner.host.prefs.getString("googleID", "abc")).d(newMap);
                }

                //lade profildaten des profils mit dem der chat entsteht
                Task<DocumentSnapshot> profileTask = FirebaseFirestore.c().a("p").p(String.valueOf(queryDocumentSnapshots.c("i"))).c();
                Executor executor = d.e.b.c.o.l.a;
                profileTask.h(executor, new SearchResultListener(this, queryDocumentSnapshots));
                profileTask.f(executor, new SearchPeopleFailureListener2(this));
                return;
            }

            // no user id: the document is a bonus code
            owner.host.lastAttemptTime = 0;
            if(owner.host.progressDialog != null) {
                owner.host.progressDialog.dismiss();
                owner.host.progressDialog = null;
            }
            String json2 = owner.host.prefs.getString("bonusCodesArr", null);
            Type type2 = new ChattedListTypeToken(this).type;
            ArrayList<String> CDE_ARR = owner.host.gson.fromJson(json2, type2);
            if(CDE_ARR == null) {
                CDE_ARR = new ArrayList<>();
            }
            if(!CDE_ARR.contains(queryDocumentSnapshots.f())) {
                CDE_ARR.add(queryDocumentSnapshots.f());
                owner.host.prefs.edit().putString("bonusCodesArr", owner.host.gson.f(CDE_ARR)).apply();
                //collect code dass es eingelöst wurde
                HashMap<String, Object> CDEData = new HashMap<>();
                CDEData.put("b", new d.e.e.z.l.b(Arrays.asList(new Object[]{queryDocumentSnapshots.f()})));
                Task<Void> collectTask = FirebaseFirestore.c().a("h").p(owner.host.prefs.getString("googleID", "abc")).f(CDEData);
                collectTask.f(d.e.b.c.o.l.a, new FirestoreRetryFailureListener(this, CDEData));

                if(queryDocumentSnapshots.c("CDE") != null) {
                    owner.host.prefs.edit().putInt("extraCDE", owner.host.prefs.getInt("extraCDE", 0) + Integer.parseInt(String.valueOf(queryDocumentSnapshots.c("CDE")))).apply();

                    if(owner.host.isFinishing()) {
                        return;
                    }
                    AlertDialog codeDialog = new AlertDialog.Builder(owner.host.context).a();
                    codeDialog.setTitle(owner.host.getString(R.string.GUTSCHEINCODE_));
                    codeDialog.setMessage(owner.host.getString(R.string.GUTSCHEINCODE_SMS, queryDocumentSnapshots.c("CDE")));
                    codeDialog.setButton(-1, "OK", new BonusCodeDialogListener(this));
                    codeDialog.show();
                } else if(queryDocumentSnapshots.c("coins") != null) {
                    owner.host.prefs.edit().putInt("restCoins", owner.host.prefs.getInt("restCoins", 0) + Integer.parseInt(String.valueOf(queryDocumentSnapshots.c("coins")))).apply();

                    if(owner.host.isFinishing()) {
                        return;
                    }
                    AlertDialog codeDialog = new AlertDialog.Builder(owner.host.context).a();
                    codeDialog.setTitle(owner.host.getString(R.string.GUTSCHEINCODE_));
                    codeDialog.setMessage(owner.host.getString(R.string.GUTSCHEINCODE_CHAT, queryDocumentSnapshots.c("coins")));
                    codeDialog.setButton(-1, "OK", new CoinsCodeDialogListener(this));
                    codeDialog.show();
                }
            } else {
                if(owner.host.isFinishing()) {
                    return;
                }
                AlertDialog errorDialog = new AlertDialog.Builder(owner.host.context).a();
                errorDialog.setTitle(owner.host.getString(R.string.GUTSCHEINCODE_));
                errorDialog.setMessage(owner.host.getString(R.string.CODE_WURDE_BEREITS_EINGELOEST));
                errorDialog.setButton(-1, "OK", new RedeemedCodeDialogListener(this));
                errorDialog.show();
            }
        } else {
            SearchPeople.showCodeNotFoundDialog(owner.host);
        }
    }
}
