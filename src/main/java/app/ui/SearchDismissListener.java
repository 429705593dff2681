/*
 * Dismisses the dialog and clears SearchPeople.selectedItem, reached through the search callback,
 * so no selection stays behind.
 */
package app.ui;

import android.content.DialogInterface;

import com.ixvebex.app.SearchPeople;

public class SearchDismissListener implements DialogInterface.OnClickListener {
public final SearchPeople.SearchCallback owner;

@Override
public void onClick(DialogInterface dialogInterface, int which) {
    dialogInterface.dismiss();
    owner.searchPeople.selectedItem = null;
}

public SearchDismissListener(SearchPeople.SearchCallback searchCallback) {
    this.owner = searchCallback;
}
}
