/*
 * Dialog button handler that dismisses the dialog. Only when the geheimTutorial preference equals
 * "2" does it go on to TwiqInvite's next tutorial step; a missing preference reads as "0" and does
 * nothing.
 */
package app.ui;

import android.content.DialogInterface;

import com.ixvebex.app.TwiqInvite;

public class InviteTutorialListener implements DialogInterface.OnClickListener {
                public final TwiqInvite t;
                public InviteTutorialListener(TwiqInvite t) {
                    this.t = t;
                }
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (t.prefs.getString("geheimTutorial", "0").equals("2")) {
                        t.showTutorialStep();
                    }
                }
            }
