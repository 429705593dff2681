/*
 * Deletes one user-created code once its confirm dialog is accepted. When offline it only shows
 * the no-internet dialog. Otherwise it deletes the Firestore document i/{code}. On success the
 * code is removed from the local codeMap, the map is saved back to prefs as JSON under codeDic,
 * and the list is rebuilt and redrawn. On failure an error dialog appears unless the screen is
 * finishing.
 */
package app.ui;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.tasks.TaskExecutors;
import com.google.firebase.firestore.FirebaseFirestore;
import com.ixvebex.app.R;
import com.ixvebex.app.SearchPeople;
import com.ixvebex.app.SearchPeopleAdapterCallback;

/**
 * "Delete" of SearchPeople's delete-code dialog: deletes i/{code} of the code row at position
 * (codes start at row 4), then removes it from codeDic and the list. Offline: only the offline dialog.
 */
public class DeleteCodeListener implements DialogInterface.OnClickListener {
    public final SearchPeopleAdapterCallback owner;
    public final int position;

    public DeleteCodeListener(SearchPeopleAdapterCallback owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
        final SearchPeople people = owner.owner;
        if (!people.codeHelper.isOnline(people.context)) {
            people.codeHelper.buildNoInternetDialog(people.context).show();
            return;
        }
        // Rows 0 to 3 of the SearchPeople list are not codes, so row 4 maps to codes.get(0). The
        // code string is captured now so the callbacks still know it if codes is rebuilt before
        // they run.
        final String code = people.codes.get(position - 4).code;
        FirebaseFirestore.getInstance().collection("i").document(code).delete()
                .addOnSuccessListener(TaskExecutors.MAIN_THREAD, result -> {
                    // Local state changes only after the server delete has succeeded, so a failed
                    // delete leaves the row and codeDic as they were.
                    people.codeMap.remove(code);
                    people.prefs.edit().putString("codeDic", people.gson.toJson(people.codeMap)).apply();
                    people.refreshCodes();
                    people.adapter.notifyDataSetChanged();
                })
                .addOnFailureListener(TaskExecutors.MAIN_THREAD, e -> {
                    // A finishing activity should not host a new dialog, so in that case the
                    // failure is only dropped.
                    if (people.isFinishing()) return;
                    AlertDialog dialog = new AlertDialog.Builder(people.context).create();
                    dialog.setTitle(people.getString(R.string.FEHLER_));
                    dialog.setMessage(people.getString(R.string.CODE_LOESCHEN_FEHLER));
                    dialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", (d, w) -> d.dismiss());
                    dialog.show();
                });
    }
}
