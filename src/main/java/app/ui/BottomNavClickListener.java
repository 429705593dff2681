/*
 * Click listener that forwards every click on its view to the activity's selectFemaleGender
 * method, whichever view was clicked.
 */
package app.ui;

import android.view.View;

import com.ixvebex.app.BottomActivity;

public class BottomNavClickListener implements View.OnClickListener {

   public final BottomActivity activity;

   public BottomNavClickListener(BottomActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onClick(View v) {
      activity.selectFemaleGender();
   }
}
