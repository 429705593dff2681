package app.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.ixvebex.app.Me;
import com.ixvebex.app.StartIntro1;

/**
 * "Account deleted" dialog button: the prefs are cleared, so the intro starts again in a new task.
 */
public class StartIntroClickListener implements DialogInterface.OnClickListener {
    public final Me.UserLoader.DataHandler.ProfileHandler owner;

    public StartIntroClickListener(Me.UserLoader.DataHandler.ProfileHandler owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        Activity activity = owner.outerB.outerA.me.getActivity();
        Intent intent = new Intent(activity, StartIntro1.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
    }
}
