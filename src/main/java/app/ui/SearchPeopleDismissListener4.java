/*
 * Dialog button handler that only dismisses its dialog, whichever button was pressed; the click
 * triggers nothing else.
 */
package app.ui;

import android.content.DialogInterface;

import com.ixvebex.app.SearchPeople;

public class SearchPeopleDismissListener4 implements DialogInterface.OnClickListener {

    public SearchPeopleDismissListener4(SearchPeople searchPeople) {

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
