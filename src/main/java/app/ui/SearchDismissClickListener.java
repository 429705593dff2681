/*
 * Dialog button handler that only dismisses the dialog; the search listener given to the
 * constructor is not stored.
 */
package app.ui;

import android.content.DialogInterface;

import com.ixvebex.app.SearchPeople.SearchPeopleClickListener;

public class SearchDismissClickListener implements DialogInterface.OnClickListener {
    public SearchDismissClickListener(SearchPeopleClickListener listener) {}

    @Override
    public void onClick(final DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
