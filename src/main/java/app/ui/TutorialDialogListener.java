/*
 * Dismisses the dialog and, only when the "geheimTutorial" preference equals "2" (default "0"),
 * calls TwiqInvite.showTutorialStep.
 */
package app.ui;

import android.content.DialogInterface;

import com.ixvebex.app.TwiqInvite;

public class TutorialDialogListener implements DialogInterface.OnClickListener {
public final TwiqInvite invite;

@Override
public void onClick(DialogInterface dialogInterface, int which) {
    dialogInterface.dismiss();
    if (invite.prefs.getString("geheimTutorial", "0").equals("2")) {
        invite.showTutorialStep();
    }
}

public TutorialDialogListener(TwiqInvite twiqInvite) {
    this.invite = twiqInvite;
}
}
