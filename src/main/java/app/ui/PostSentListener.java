/*
 * Runs after a request has been sent. It logs eventName to Firebase Analytics, refreshes a status
 * view through MainScreen.updateStatusView when "vipKey" is "0", and shows a confirmation dialog
 * whose OK button uses InfoDialogDismissListener.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.TextView;

import app.util.PrefHelper;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixvebex.app.R;

public class PostSentListener implements OnSuccessListener<Void> {
    public final MainScreen actions;
    public final Context context;
    public final String eventName;
    public final SharedPreferences prefs;
    public final TextView statusView;
    public final int position;
    public final Activity activity;

    @Override
    public void onSuccess(Void voidR) {
        PrefHelper.logEvent(FirebaseAnalytics.getInstance(this.context), this.eventName);
        // A missing "vipKey" counts as "0", so the status view is updated unless a different value
        // is stored.
        if (this.prefs.getString("vipKey", "0").equals("0")) {
            this.actions.updateStatusView(this.prefs, this.statusView, this.position);
        }
        // The dialog is skipped for a finishing activity; the logging and the status update above
        // run regardless.
        if (!this.activity.isFinishing()) {
            AlertDialog dialog = new AlertDialog.Builder(this.context).create();
            dialog.setTitle(this.context.getString(R.string.ANFRAGE_VERSENDET));
            dialog.setMessage(this.context.getString(R.string.ANFRAGE_BENACHRICHTIGT));
            dialog.setButton(-1, "OK", new InfoDialogDismissListener(this));
            dialog.show();
        }
    }

    /**
     * Arguments are stored in declaration order; position is the list position passed on to
     * updateStatusView.
     */
    public PostSentListener(MainScreen dVar, Context context, String str, SharedPreferences sharedPreferences, TextView textView, int i, Activity activity) {
        this.actions = dVar;
        this.context = context;
        this.eventName = str;
        this.prefs = sharedPreferences;
        this.statusView = textView;
        this.position = i;
        this.activity = activity;
    }
}
