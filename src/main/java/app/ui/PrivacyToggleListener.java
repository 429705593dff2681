/*
 * Reacts to a settings switch by writing the preference that matches the holder's filter type and
 * reporting status codes to the adapter's clickCallback. Some filter types also have a change key,
 * which is removed when the switch turns on and set to "2" when it turns off. Turning on
 * hochwertigeChats takes effect only when verifiedProfile is "4". Otherwise a dialog explains why
 * and the switch is turned back off. A dependent row is redrawn after each change.
 */
package app.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CompoundButton;

import androidx.appcompat.app.AlertDialog;

import com.ixvebex.app.FaceDetection;
import com.ixvebex.app.R;
import com.ixvebex.app.SettingsSwitch;

import app.util.PrefHelper;

public class PrivacyToggleListener implements CompoundButton.OnCheckedChangeListener {

   public final FilterSettingsAdapter.SwitchHolder holder;

   public PrivacyToggleListener(FilterSettingsAdapter.SwitchHolder holder, FilterSettingsAdapter adapter) {
      this.holder = holder;
   }

   public void onCheckedChanged(CompoundButton view, boolean b) {
      String key = "";
      String changeKey = null;
      // Type 1 maps to anfrageFilter, 4 and 5 to sichtbarUmgebung, and 7 and 8 to sichtbarRandom.
      // Every other type, including 10 and 11, falls to hochwertigeChats with no change key.
      if (holder.getFilterType() == 1) {
         key = "anfrageFilter";
         changeKey = "changeAnfrageFilter";
      } else if (holder.getFilterType() == 4 || holder.getFilterType() == 5) {
         key = "sichtbarUmgebung";
         changeKey = "changeUmgebung";
      } else if (holder.getFilterType() == 7 || holder.getFilterType() == 8) {
         key = "sichtbarRandom";
         changeKey = "changeRandom";
      } else {
         key = "hochwertigeChats";
      }
      ((SettingsSwitch.StatusListener) holder.adapter.clickCallback).onStatusChanged(4);
      if (b) {
         // sichtbarUmgebung and sichtbarRandom are inverted: checked stores "0" and unchecked
         // stores "2".
         if (key.equals("sichtbarUmgebung")) {
            holder.adapter.prefs.edit().putString(key, "0").apply();
         } else if (key.equals("sichtbarRandom")) {
            holder.adapter.prefs.edit().putString(key, "0").apply();
         } else if (key.equals("hochwertigeChats")) {
            // Only verifiedProfile "4" lets the option turn on; "2" gets the in-progress message
            // and any other value gets the prompt to verify.
            if (!holder.adapter.prefs.getString("verifiedProfile", "0").equals("4")) {
               String alertTitle = "";
               String alertText = "";
               if (holder.adapter.prefs.getString("verifiedProfile", "0").equals("2")) {
                  alertTitle = holder.adapter.context.getString(R.string.VERIFIZIERUNG_LAEUFT);
                  alertText = holder.adapter.context.getString(R.string.PROFIL_WIRD_VERIFIZIERT);
               } else {
                  alertTitle = holder.adapter.context.getString(R.string.PROFIL_VERIFIZIEREN);
                  alertText = holder.adapter.context.getString(R.string.VERIFIZIERTES_FEATURE);
               }
               AlertDialog alert = new AlertDialog.Builder(holder.adapter.context).create();
               alert.setTitle(alertTitle);
               alert.setMessage(alertText);
               alert.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int which) {
                     dialog.dismiss();
                  }
               });
               // The verify button, which opens FaceDetection with a slide animation, is added
               // only when verification isn't already in progress.
               if (!holder.adapter.prefs.getString("verifiedProfile", "0").equals("2")) {
                  alert.setButton(AlertDialog.BUTTON_NEGATIVE, holder.adapter.context.getString(R.string.PROFIL_VERIFIZIEREN), new DialogInterface.OnClickListener() {
                     public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent(holder.adapter.context, FaceDetection.class);
                        holder.adapter.context.startActivity(intent);
                        holder.adapter.activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
                     }
                  });
               }
               // Any way of closing the dialog unchecks the switch. Because setChecked fires this
               // listener again on a state change, the unchecked branch then stores "0" for
               // hochwertigeChats.
               alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
                  @Override
                  public void onDismiss(DialogInterface dialog) {
                     holder.toggle.setChecked(false);
                  }
               });
               alert.show();
            } else {
               holder.adapter.prefs.edit().putString(key, "2").apply();
            }
         } else {
            PrefHelper.putString(holder.adapter.prefs, key, "2");
            ((SettingsSwitch.StatusListener) holder.adapter.clickCallback).onStatusChanged(2);
         }
         // Also runs on the denied hochwertigeChats path; the later unchecked callback makes the
         // text light gray again.
         holder.toggle.setTextColor(holder.adapter.context.getColor(R.color.black));
         if (changeKey != null) {
            holder.adapter.prefs.edit().remove(changeKey).apply();
         }
      } else {
         if (key.equals("sichtbarUmgebung") || key.equals("sichtbarRandom")) {
            holder.adapter.prefs.edit().putString(key, "2").apply();
         } else if (key.equals("hochwertigeChats")) {
            holder.adapter.prefs.edit().putString(key, "0").apply();
         } else {
            PrefHelper.putString(holder.adapter.prefs, key, "0");
            ((SettingsSwitch.StatusListener) holder.adapter.clickCallback).onStatusChanged(0);
         }
         holder.toggle.setTextColor(holder.adapter.context.getColor(R.color.lightgray));
         if (changeKey != null) {
            holder.adapter.prefs.edit().putString(changeKey, "2").apply();
         }
      }
      // Posting delays the refresh until after the current event, and the work is skipped if the
      // RecyclerView no longer has an adapter.
      holder.adapter.recyclerView.post(new Runnable() {
         @Override
         public void run() {
            if (holder.adapter.recyclerView.getAdapter() != null) {
               // For types 4, 5, 7, 8, 10 and 11 the item at filterType + 1 is redrawn, for
               // example type 7 redraws item 8; other types redraw nothing.
               if (holder.getFilterType() == 4 || holder.getFilterType() == 5) {
                  holder.adapter.recyclerView.getAdapter().notifyItemChanged(holder.getFilterType() + 1);
               } else if (holder.getFilterType() == 7 || holder.getFilterType() == 8) {
                  holder.adapter.recyclerView.getAdapter().notifyItemChanged(holder.getFilterType() + 1);
               } else if (holder.getFilterType() == 10 || holder.getFilterType() == 11) {
                  holder.adapter.recyclerView.getAdapter().notifyItemChanged(holder.getFilterType() + 1);
               }
            }
         }
      });
   }
}
