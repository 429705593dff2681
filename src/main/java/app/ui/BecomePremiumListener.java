/*
 * Dialog button handler that closes the dialog, logs an analytics event and opens the VIP screen
 * with the extra whichInt set to 1.
 */
package app.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import app.util.PrefHelper;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixvebex.app.BottomActivity;
import com.ixvebex.app.VIP;

public class BecomePremiumListener implements DialogInterface.OnClickListener {
    public final android.app.Activity activity;
    public final String source;

    public BecomePremiumListener(android.app.Activity activity, String source) {
        this.activity = activity;
        this.source = source;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        // The event name is PrefHelper.newBuilder's result followed by the source string, so each
        // caller's source tag gives a separate event; the Bundle carries no parameters.
        FirebaseAnalytics.getInstance(activity).logEvent(PrefHelper.newBuilder("becomePremiumHochVersenden") + source, new Bundle());
        Intent intent = new Intent(activity, VIP.class);
        intent.putExtra("whichInt", 1);
        activity.startActivity(intent);
    }
}
