/*
 * Dialog button handler that only dismisses the dialog it belongs to, whichever button was
 * pressed.
 */
package app.ui;

import android.content.DialogInterface;

import com.ixvebex.app.SearchPeople;

public class SearchPeopleDismissListener implements DialogInterface.OnClickListener {

    public SearchPeopleDismissListener(SearchPeople _viewController){
    }


    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        dialog.dismiss();
    }
}
