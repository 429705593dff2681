/*
 * Tells the user when an invite to this recipient may be sent again, based on an existing invite
 * record. The record's sender id "i" picks the wording, and its timestamp "t" plus a wait in days
 * from preferences gives the date. When the document or either field is missing, it calls
 * invite.showSendError instead.
 */
package app.ui;

import com.ixvebex.app.R;
import com.ixvebex.app.TwiqInvite;

import androidx.appcompat.app.AlertDialog;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentSnapshot;

import java.text.DateFormat;
import java.util.Calendar;

public class InviteResultListener implements OnSuccessListener <DocumentSnapshot> {
    public final TwiqInvite invite;
    public final String email;
    public final String mode;

    public InviteResultListener(TwiqInvite invite, String email, String mode) {
        this.invite = invite;
        this.email = email;
        this.mode = mode;
    }

    @Override
    public void onSuccess(DocumentSnapshot snap) {
        if (snap.exists() && snap.get("i") != null
                && snap.get("t") != null) {

            String by = invite.getString(R.string.JEMAND_HAT);

            // The sender counts as this user when "i" equals the stored googleID, which selects
            // DU_HAST instead of JEMAND_HAT.
            if (snap.get("i")
                    .equals(invite.prefs.getString("googleID", "abc"))) {
                by = invite.getString(R.string.DU_HAST);
            }

            String mailString = email;

            Calendar cal = Calendar.getInstance();
            cal.setTime(snap.getDate("t"));

            // Mode "s" adds "waitCDE" days (default 180) and puts "+" before the recipient; any
            // other mode adds "waitMail" days (default 7). For example, a record dated the 1st
            // with the default of 7 shows the 8th.
            if (mode.equals("s")) {
                cal.add(Calendar.DAY_OF_YEAR, invite.prefs.getInt("waitCDE", 180));
                mailString = "+" + email;
            } else {
                cal.add(Calendar.DAY_OF_YEAR, invite.prefs.getInt("waitMail", 7));
            }

            String date = DateFormat.getDateInstance(DateFormat.MEDIUM).format(cal.getTime());

            // The dialog is skipped while the activity is finishing, since it cannot be shown for
            // a closing window.
            if (!invite.isFinishing()) {
                AlertDialog alert = new AlertDialog.Builder(invite).create();
                alert.setTitle(invite.getString(R.string.GEDULDE_DICH));
                alert.setMessage(invite.getString(R.string.EMPFAENGER_WURDE_BEREITS,
                        by, mailString, date));
                alert.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new GenericDismissListener(this));

                alert.show();
            }
        } else {
            invite.showSendError();
        }
    }
}
