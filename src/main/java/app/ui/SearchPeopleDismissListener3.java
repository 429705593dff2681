/*
 * Closes the dialog when its button is tapped; the search people callback passed in is not kept.
 */
package app.ui;

import android.content.DialogInterface;

import com.ixvebex.app.SearchPeopleAdapterCallback;

public class SearchPeopleDismissListener3 implements DialogInterface.OnClickListener {

public SearchPeopleDismissListener3(final SearchPeopleAdapterCallback callback) {
}

@Override
public void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
}

}
