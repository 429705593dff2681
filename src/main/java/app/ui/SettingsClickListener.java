/*
 * Click listener that passes every click on its view to Settings.hideBigView with the stored
 * Settings instance.
 */
package app.ui;

import android.view.View;

import com.ixvebex.app.Settings;

public class SettingsClickListener implements View.OnClickListener {

   public final Settings settings;

   public SettingsClickListener(Settings settings) {
      this.settings = settings;
   }

   public void onClick(View v) {
      Settings.hideBigView(settings);
   }
}
