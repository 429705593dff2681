/*
 * Shows an information dialog about verified profiles when the view is tapped, with an OK button
 * that only dismisses it. A second button, which starts face detection through
 * StartFaceDetectionListener, is added only when the app's private preferences hold
 * "verifiedProfile" as "0" and "verifyAllowed" as "4". Both values are read at tap time.
 */
package app.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.ixvebex.app.R;

public class VerifiedProfileClickListener implements View.OnClickListener {
    public final Context context;

    @Override
    public void onClick(View view) {
        SharedPreferences prefs = context.getSharedPreferences("com.ixvebex.app", Context.MODE_PRIVATE);
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setTitle(context.getString(R.string.VERIFIZIERTES_PROFIL));
        alertDialog.setMessage(context.getString(R.string.VERIFIZIERTES_PROFIL_TEXT));
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                dialogInterface.dismiss();
            }
        });
        // Missing keys default to "0", so the verify button needs "verifyAllowed" to be stored
        // explicitly as "4".
        if (prefs.getString("verifiedProfile", "0").equals("0")
                && prefs.getString("verifyAllowed", "0").equals("4")) {
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, context.getString(R.string.PROFIL_VERIFIZIEREN), new StartFaceDetectionListener(this));
        }
        alertDialog.show();
    }

    /**
     * Only the context is kept; StartFaceDetectionListener later starts its activity from it.
     */
    public VerifiedProfileClickListener(MainScreen mainScreen, Context context) {
        this.context = context;
    }
}
