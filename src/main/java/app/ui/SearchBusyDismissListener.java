package app.ui;

import android.content.DialogInterface;

import com.ixvebex.app.SearchPeople;

/** OK of the "search already running" dialog: closes it. */
public class SearchBusyDismissListener implements DialogInterface.OnClickListener {
    public SearchBusyDismissListener(SearchPeople.SearchHandler handler) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
