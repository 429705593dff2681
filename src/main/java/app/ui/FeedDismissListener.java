/*
 * Closes the dialog when its button is tapped; the feed activity passed in is not kept.
 */
package app.ui;

import android.content.DialogInterface;

import com.ixvebex.app.FeedActivity;

public class FeedDismissListener implements DialogInterface.OnClickListener {

public FeedDismissListener(final FeedActivity feed) {
}

@Override
public void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
}

}
