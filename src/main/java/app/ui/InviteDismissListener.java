/*
 * Dialog button listener that only dismisses its dialog, whichever button was pressed.
 */
package app.ui;

import android.content.DialogInterface;

import com.ixvebex.app.TwiqInvite;

public class InviteDismissListener implements DialogInterface.OnClickListener {

   public InviteDismissListener(TwiqInvite owner) {

   }

   public void onClick(DialogInterface dialog, int which) {
      dialog.dismiss();
   }
}
