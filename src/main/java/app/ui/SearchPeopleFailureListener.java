/*
 * Failure handler for a people search. It resets the search state and closes any progress dialog,
 * and if the screen is still open, it shows an error alert whose OK button dismisses it.
 */
package app.ui;

import android.content.DialogInterface;

import com.ixvebex.app.R;
import com.ixvebex.app.SearchPeople;

public class SearchPeopleFailureListener implements com.google.android.gms.tasks.OnFailureListener{
    public final SearchPeople.SearchTask searchTask;

    public SearchPeopleFailureListener(SearchPeople.SearchTask searchTask) {
        this.searchTask = searchTask;
    }

    @Override
    public void onFailure(Exception e) {
        searchTask.people.lastAttemptTime = 0;
        if (searchTask.people.progressDialog != null) {
            searchTask.people.progressDialog.dismiss();
            // Nulling the field after dismissing means a later failure will not dismiss the same
            // dialog a second time.
            searchTask.people.progressDialog = null;
        }
        // Skipped while the activity is finishing, since adding a dialog window to a finishing
        // activity can fail.
        if (!searchTask.people.isFinishing()) {
            androidx.appcompat.app.AlertDialog alertDialog = new androidx.appcompat.app.AlertDialog.Builder(searchTask.people.context).create();
            alertDialog.setTitle(searchTask.people.getString(R.string.FEHLER_));
            alertDialog.setMessage(searchTask.people.getString(R.string.SUCHE_NICHT_ERFOLGREICH));
            // Button id -1 is DialogInterface.BUTTON_POSITIVE.
            alertDialog.setButton(-1, "OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alertDialog.show();
        }
    }
}
