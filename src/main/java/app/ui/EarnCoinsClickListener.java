/*
 * Dialog button handler that dismisses the dialog and then starts the EarnCoins activity from the
 * stored context. It does not keep the MainScreen argument.
 */
package app.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.ixvebex.app.EarnCoins;

public class EarnCoinsClickListener implements DialogInterface.OnClickListener {
    public final Context context;

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        dialog.dismiss();
        Intent intent = new Intent(context, EarnCoins.class);
        context.startActivity(intent);
    }

    public EarnCoinsClickListener(MainScreen mainScreen, Context context) {
        this.context = context;
    }
}
