/*
 * Runs a user-code search when the search field's editor action fires. It reads the typed text,
 * reaches the SearchPeople screen through the adapter's listener, and shows a no-connection dialog
 * when offline. Otherwise it normalizes the text, hides the keyboard, and resets the search when
 * the code is empty. With a non-empty code it fetches the Firestore document named by the code
 * from collection "i", with success and failure delivered on the main thread. While
 * lastAttemptTime holds 2, a new search is refused with a busy dialog.
 */
package app.ui;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.firebase.firestore.FirebaseFirestore;
import com.ixvebex.app.R;
import com.ixvebex.app.SearchPeople;

import java.util.concurrent.Executor;

public class SearchEditorListener implements TextView.OnEditorActionListener {

    public final CodeListAdapter.FieldHolder owner;

    public SearchEditorListener(CodeListAdapter.FieldHolder fieldHolder, CodeListAdapter codeListAdapter) {
        owner = fieldHolder;
    }

    @Override
    public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        CodeListAdapter.CodeListListener listener = owner.adapter.itemListener;
        String username = owner.input.getText().toString();
        // The listener must be a SearchPeople.SearchHandler; any other implementation makes this
        // cast throw.
        SearchPeople.SearchHandler handler = (SearchPeople.SearchHandler) listener;
        SearchPeople searchPeople = handler.searchPeople;
        Dialog dialog;
        if (!searchPeople.codeHelper.isOnline(searchPeople.context)) {
            dialog = searchPeople.codeHelper.buildNoInternetDialog(searchPeople.context);
        } else {
            //Normalize the entered code
            String code = username.toLowerCase().replace("\u00e0", "a")
                    .replace("\u00e7", "c").replace("\u00e9", "e").replace("\u00e8", "e").replace("\u00e2", "a")
                    .replace("\u00ea", "e").replace("\u00ee", "i").replace("\u00f4", "o").replace("\u00fb", "u")
                    .replace("\u00df", "ss").replace("\u00e4", "a").replace("\u00f6", "0").replace("\u00fc", "u")
                    .replaceAll("[^a-z0-9]", "").replace("o", "0").replace("i", "l");
            // The normalized code folds accented letters (ä to a, ö to 0, ß to ss ...), keeps only
            // a-z and digits, then turns o into 0 and i into l, so "Öli 9!" becomes "0ll9". Focus
            // and keyboard are cleared before the empty check.
            View currentFocus = searchPeople.getCurrentFocus();
            if (currentFocus != null) {
                currentFocus.clearFocus();
                ((InputMethodManager) searchPeople.getSystemService("input_method"))
                        .hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
            }
            if (code.length() == 0) {
                SearchPeople.resetSearch(searchPeople);
                return true;
            }
            //Start a search unless one is already running
            if (searchPeople.lastAttemptTime != 2L) {
                // Set before the request, so another editor action shows the busy dialog until
                // something else changes this value.
                searchPeople.lastAttemptTime = 2L;
                // The document id is the normalized code, so typing "Öli 9!" looks up document
                // "0ll9".
                Task<com.google.firebase.firestore.DocumentSnapshot> task = FirebaseFirestore.getInstance().collection("i").document(code.toLowerCase()).get();
                SearchQueryListener queryListener = new SearchQueryListener(handler, code);
                Task<com.google.firebase.firestore.DocumentSnapshot> taskImpl = task;
                Executor executor = TaskExecutors.MAIN_THREAD;
                taskImpl.addOnSuccessListener(executor, queryListener);
                taskImpl.addOnFailureListener(executor, new SearchFailureListener(handler));
                return true;
            }
            // A finishing activity gets no busy dialog, since its window is going away.
            if (searchPeople.isFinishing()) {
                return true;
            }
            searchPeople.alertDialog = new AlertDialog.Builder(searchPeople.context).create();
            searchPeople.alertDialog.setTitle(searchPeople.getString(R.string.CODE_WIRD_BEREITS));
            searchPeople.alertDialog.setMessage(searchPeople.getString(R.string.WARTE_BIS_SUCHVORGANG));
            // -1 is DialogInterface.BUTTON_POSITIVE.
            searchPeople.alertDialog.setButton(-1, "OK", new SearchBusyDismissListener(handler));
            dialog = searchPeople.alertDialog;
        }
        dialog.show();
        // Every path reports the action as handled, so the editor's default action does not run.
        return true;
    }
}
