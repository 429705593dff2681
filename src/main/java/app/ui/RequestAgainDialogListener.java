/*
 * Dialog button handler that dismisses the dialog, starts the RequestAgain activity from the
 * stored context and applies a right-slide transition on the stored activity. The MainScreen
 * constructor argument is not kept.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.ixvebex.app.R;
import com.ixvebex.app.RequestAgain;

public class RequestAgainDialogListener implements DialogInterface.OnClickListener {
        public final Context context;
        public final Activity activity;
        public RequestAgainDialogListener(MainScreen main, Context context, Activity activity) {
            this.context = context;
            this.activity = activity;
        }
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            Intent intent = new Intent(context, RequestAgain.class);
            context.startActivity(intent);
            // overridePendingTransition must come after startActivity for the animation to apply
            // to that launch.
            activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
        }
    }
