/*
 * Success callback for a Firestore document read that copies the user's server-side status into
 * the application's SharedPreferences. Fields are checked in turn: ban, coin and boost counts,
 * verified birthday and gender, VIP or premium level, blocks, intro offer and feed percentile. An
 * absent field often clears its keys, though blocks, intro offer and feed percentile keep theirs.
 * A missing document clears only the ban and VIP/premium keys.
 */
package app.ui;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.ixvebex.app.MyApplication;

import app.util.PrefHelper;

import java.util.Calendar;

public class UserStatusListener implements OnSuccessListener {

   public final MyApplication application;

   public void onSuccess(Object result) {
      DocumentSnapshot doc = (DocumentSnapshot) result;
      if (doc.exists()) {
         // A ban needs the timestamp t and a reason in w or wF. w wins when both exist and gives
         // type 0; wF gives type 2 and drops the banned flag. The t date is passed on as its epoch
         // milliseconds in string form.
         if (doc.get("t") != null && (doc.get("w") != null || doc.get("wF") != null)) {
            String reason = "";
            int type = 0;
            if (doc.get("w") != null) {
               reason = String.valueOf(doc.get("w"));
            } else if (doc.get("wF") != null) {
               reason = String.valueOf(doc.get("wF"));
               type = 2;
               PrefHelper.remove(application.prefs, "banned");
            }
            application.pushSender.applyBan(reason, String.valueOf(doc.getDate("t").getTime()), application.appContext, type);
         } else {
            PrefHelper.remove(application.prefs, "banned");
            PrefHelper.remove(application.prefs, "bannedFeed");
         }
         if (doc.get("m1") != null) {
            // Parsed with Integer.parseInt, so a non-integer value throws NumberFormatException
            // and the remaining fields are not applied.
            application.prefs.edit().putInt("restCoins", Integer.parseInt(String.valueOf(doc.get("m1")))).apply();
         }
         if (doc.get("pb") != null) {
            application.prefs.edit().putInt("extraBoost", Integer.parseInt(String.valueOf(doc.get("pb")))).apply();
         }
         if (doc.get("abd") != null && doc.get("ags") != null) {
            // birthday is stored as yyyyMMdd
            String birthdayString = String.valueOf(doc.get("abd"));
            // For example "19990315" gives 1999, 3 and 15. A value of any other length leaves
            // birthday unchanged, while gender and verified status are still written.
            if (birthdayString.length() == 8) {
               int birthYear = Integer.parseInt(birthdayString.substring(0, 4));
               int birthMonth = Integer.parseInt(birthdayString.substring(4, 6));
               int birthDay = Integer.parseInt(birthdayString.substring(6, 8));
               Calendar cal = Calendar.getInstance();
               // Calendar months are zero-based, hence the minus one; the time of day stays that
               // of the current moment because the Calendar is not cleared.
               cal.set(birthYear, birthMonth - 1, birthDay);
               application.prefs.edit().putLong("birthday", cal.getTimeInMillis()).apply();
            }
            application.prefs.edit().putString("gender", String.valueOf(doc.get("ags"))).apply();
            application.prefs.edit().putString("verifiedProfile", "4").apply();
         } else {
            // Only a previous "4" is removed, so an in-progress value such as "2" survives.
            if (application.prefs.getString("verifiedProfile", "0").equals("4")) {
               application.prefs.edit().remove("verifiedProfile").apply();
            }
         }
         // v takes precedence over vt, and vt over vtp; only the first one present is used, and
         // with none of them both keys are cleared.
         if (doc.get("v") != null) {
            if (String.valueOf(doc.get("v")).equals("0")) {
               application.prefs.edit().remove("vipKey").apply();
               application.prefs.edit().remove("premiumKey").apply();
            } else {
               // levels above 20 are premium levels, offset by 20
               int level = Integer.parseInt(String.valueOf(doc.get("v")));
               if (level <= 20) {
                  application.prefs.edit().putString("vipKey", String.valueOf(doc.get("v"))).apply();
                  application.prefs.edit().remove("premiumKey").apply();
               } else {
                  application.prefs.edit().putString("premiumKey", String.valueOf(level - 20)).apply();
                  application.prefs.edit().remove("vipKey").apply();
               }
            }
         } else if (doc.get("vt") != null) {
            long endDate = doc.getDate("vt").getTime();
            // Counts as active only while the end date lies after the time returned by
            // helper.getNewestTimestamp; active stores "2".
            if (endDate > application.helper.getNewestTimestamp(application.appContext).getTime()) {
               application.prefs.edit().putString("vipKey", "2").apply();
            } else {
               application.prefs.edit().remove("vipKey").apply();
            }
            application.prefs.edit().remove("premiumKey").apply();
         } else if (doc.get("vtp") != null) {
            long endDate = doc.getDate("vtp").getTime();
            if (endDate > application.helper.getNewestTimestamp(application.appContext).getTime()) {
               application.prefs.edit().putString("premiumKey", "2").apply();
            } else {
               application.prefs.edit().remove("premiumKey").apply();
            }
            application.prefs.edit().remove("vipKey").apply();
         } else {
            application.prefs.edit().remove("vipKey").apply();
            application.prefs.edit().remove("premiumKey").apply();
         }
         if (doc.get("p") != null) {
            // Each entry whose value is "y" sets heBlockedMe_ plus its key to "yes", and any other
            // value removes that key; keys absent from the map keep their stored state.
            java.util.HashMap<String, String> profileBlocks = (java.util.HashMap<String, String>) doc.get("p");
            for (java.util.Map.Entry<String, String> block : profileBlocks.entrySet()) {
               if (block.getValue().equals("y")) {
                  application.prefs.edit().putString(PrefHelper.newBuilder("heBlockedMe_").append(block.getKey()).toString(), "yes").apply();
               } else {
                  application.prefs.edit().remove(PrefHelper.newBuilder("heBlockedMe_").append(block.getKey()).toString()).apply();
               }
            }
         }
         if (doc.get("introOffer") != null) {
            PrefHelper.putString(application.prefs, "introOffer", "2");
         }
         if (doc.get("fP") != null) {
            String percentile = String.valueOf(doc.get("fP"));
            // A percentile of "4" also sets showFeed to "4"; the raw value is stored in every
            // case.
            if (percentile.equals("4")) {
               PrefHelper.putString(application.prefs, "showFeed", "4");
            }
            application.prefs.edit().putString("feedPercentile", percentile).apply();
         }
      } else {
         PrefHelper.remove(application.prefs, "banned");
         PrefHelper.remove(application.prefs, "bannedFeed");
         PrefHelper.remove(application.prefs, "vipKey");
         application.prefs.edit().remove("premiumKey").apply();
      }
   }

   public UserStatusListener(MyApplication application) {
      this.application = application;
   }
}
