/*
 * Handles confirmation of a code deletion. After an online check it deletes the code's Firestore
 * document. On success it drops the code from the activity's codeDic, saves that map as JSON and
 * removes the row from the list. On failure it shows an error dialog.
 */
package app.ui;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.firebase.firestore.FirebaseFirestore;
import com.ixvebex.app.ChooseCode;
import com.ixvebex.app.R;

public class CodeDeleteListener implements DialogInterface.OnClickListener {
public final com.ixvebex.app.ClickListener owner;
public final int position;

@Override
public void onClick(DialogInterface dialogInterface, int which) {
    dialogInterface.dismiss();
    if (!owner.chooseCode.helper.isOnline(owner.chooseCode.context)) {
        owner.chooseCode.helper.buildNoInternetDialog(owner.chooseCode.context).show();
        return;
    }
    // Rows sit one place after their codeList entries, so adapter position 3 reads codeList index
    // 2. The code is read before the asynchronous delete starts, and the document id is its
    // lower-case form.
    final String code = owner.chooseCode.codeList.get(position - 1).code;
    FirebaseFirestore.getInstance().collection("i").document(code.toLowerCase()).delete().addOnSuccessListener(TaskExecutors.MAIN_THREAD, new OnSuccessListener() {
        @Override
        public void onSuccess(Object obj) {
            Void result = (Void) obj;
            // codeDic is keyed by the code as stored, not lower-cased. The JSON under "codeDic" is
            // rewritten before the list is rebuilt, and the position captured at construction is
            // then animated out.
            owner.chooseCode.codeDic.remove(code);
            SharedPreferences.Editor edit = owner.chooseCode.prefs.edit();
            ChooseCode chooseCode = owner.chooseCode;
            edit.putString("codeDic", chooseCode.json.toJson(chooseCode.codeDic)).apply();
            owner.chooseCode.rebuildCodeList();
            owner.chooseCode.adapter.notifyItemRemoved(position);
        }
    }).addOnFailureListener(TaskExecutors.MAIN_THREAD, new OnFailureListener() {
        @Override
        public void onFailure(Exception exc) {
            // No dialog is built once the activity is finishing. Button -1 is the positive button,
            // and it only dismisses.
            if (!owner.chooseCode.isFinishing()) {
                AlertDialog dialog = new AlertDialog.Builder(owner.chooseCode).create();
                dialog.setTitle(owner.chooseCode.getString(R.string.FEHLER_));
                dialog.setMessage(owner.chooseCode.getString(R.string.CODE_LOESCHEN_FEHLER));
                dialog.setButton(-1, "OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                    }
                });
                dialog.show();
            }
        }
    });
}

public CodeDeleteListener(com.ixvebex.app.ClickListener clickListener, int position) {
    this.owner = clickListener;
    this.position = position;
}
}
