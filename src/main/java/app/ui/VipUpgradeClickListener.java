/*
 * Dialog button that dismisses the dialog, logs the becomeVIPKeineCoins analytics event with an
 * empty bundle and starts the VIP activity from the stored context.
 */
package app.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixvebex.app.VIP;

public class VipUpgradeClickListener implements DialogInterface.OnClickListener {
    public final Context context;

    @Override
    public void onClick(final DialogInterface dialog, int which) {
        dialog.dismiss();
        FirebaseAnalytics.getInstance(context).logEvent("becomeVIPKeineCoins", new Bundle());
        Intent vipIntent = new Intent(context, VIP.class);
        context.startActivity(vipIntent);
    }

    /**
     * Only the context is kept; the MainScreen argument is not stored.
     */
    public VipUpgradeClickListener(MainScreen vipChecker, Context context) {
        this.context = context;
    }
}
