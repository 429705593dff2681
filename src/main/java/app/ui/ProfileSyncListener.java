/*
 * Success callback that copies one Firestore profile document into the Me screen's shared
 * preferences. Field groups are handled one after another: ban state, coin and boost counts,
 * verified birthday and gender, VIP or premium level, per-key block flags, the intro offer and the
 * feed percentile. Missing keys leave most preferences untouched, but the ban, verification and
 * membership groups also clear stale entries when their keys are absent. Each write is a separate
 * edit and apply.
 */
package app.ui;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.ixvebex.app.Me;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class ProfileSyncListener implements OnSuccessListener {
        public final Me.UserLoader.DataHandler.ProfileHandler m;
        public ProfileSyncListener(Me.UserLoader.DataHandler.ProfileHandler m) {
            this.m = m;
        }
        @SuppressWarnings("unchecked")
        @Override
        public void onSuccess(Object data) {
            DocumentSnapshot doc = (DocumentSnapshot) data;
            // A ban applies only when the "t" timestamp exists together with "w" or "wF". When
            // both exist, "w" wins and banishment stays 0. Without such a record, both banned and
            // bannedFeed are removed.
            if (doc.get("t") != null && (doc.get("w") != null || doc.get("wF") != null)) {
                String reason = String.valueOf(doc.get("w"));
                int banishment = 0;
                // Only the "wF"-only case sets banishment to 2 and clears the stored banned flag
                // before applyBan runs.
                if (doc.get("w") == null && doc.get("wF") != null) {
                    banishment = 2;
                    reason = String.valueOf(doc.get("wF"));
                    m.outerB.outerA.me.prefs.edit().remove("banned").apply();
                }
                MessageHandler a = new MessageHandler();
                // The ban time goes to applyBan as epoch milliseconds in string form.
                a.applyBan(reason, String.valueOf((doc.getDate("t").getTime())), m.outerB.outerA.me.context, banishment);
            } else {
                m.outerB.outerA.me.prefs.edit().remove("banned").apply();
                m.outerB.outerA.me.prefs.edit().remove("bannedFeed").apply();
            }
            // Values pass through String.valueOf before parsing, so a stored number such as 15
            // becomes "15" and then 15; a non-integer text throws NumberFormatException.
            if (doc.get("m1") != null) {
                m.outerB.outerA.me.prefs.edit()
                        .putInt("restCoins", Integer.parseInt(String.valueOf(doc.get("m1"))))
                        .apply();
            }
            if (doc.get("pb") != null) {
                m.outerB.outerA.me.prefs.edit()
                        .putInt("extraBoost", Integer.parseInt(String.valueOf(doc.get("pb"))))
                        .apply();
            }
            // Both "abd" and "ags" must be present for the gender to be written and
            // verifiedProfile set to "4". The birthday itself is written only when "abd" has
            // exactly 8 characters.
            if (doc.get("abd") != null && doc.get("ags") != null) {
                String bday = String.valueOf(doc.get("abd"));
                if (bday.length() == 8) {
                    // The digits are read as year, month and day: "19990412" gives 1999, 4 and 12.
                    // Calendar months start at zero, hence bmonth - 1.
                    int byear = Integer.parseInt(bday.substring(0, 4));
                    int bmonth = Integer.parseInt(bday.substring(4, 6));
                    int bdayo = Integer.parseInt(bday.substring(6, 8));
                    Calendar cal = Calendar.getInstance();
                    // set leaves the current time of day from getInstance in place, so the stored
                    // millis are not midnight of the birthday.
                    cal.set(byear, bmonth - 1, bdayo);
                    m.outerB.outerA.me.prefs.edit()
                            .putLong("birthday", cal.getTimeInMillis())
                            .apply();
                }
                m.outerB.outerA.me.prefs.edit()
                        .putString("gender", String.valueOf(doc.get("ags"))).apply();
                m.outerB.outerA.me.prefs.edit()
                        .putString("verifiedProfile", "4").apply();
            } else {
                // When the keys are missing, only a verifiedProfile of "4" is removed; any other
                // value stays.
                if (m.outerB.outerA.me.prefs.getString("verifiedProfile", "0").equals("4")) {
                    m.outerB.outerA.me.prefs.edit()
                            .remove("verifiedProfile").apply();
                }
            }
            // Membership is decided in order: "v" first, then the "vt" expiry, then "vtp". Writing
            // one tier always clears the other key, and when no key is present both are cleared.
            if (doc.get("v") != null) {
                if (String.valueOf(doc.get("v")).equals("0")) {
                    m.outerB.outerA.me.prefs.edit()
                            .remove("vipKey").apply();
                    m.outerB.outerA.me.prefs.edit()
                            .remove("premiumKey").apply();
                } else {
                    // Values up to 20 are stored as a VIP level. Above 20 the excess becomes a
                    // premium level, so v = 23 stores premiumKey "3". A "0" clears both keys.
                    int v = Integer.parseInt(String.valueOf(doc.get("v")));
                    if (v <= 20) {
                        m.outerB.outerA.me.prefs.edit()
                                .putString("vipKey", String.valueOf(doc.get("v")))
                                .apply();
                        m.outerB.outerA.me.prefs.edit()
                                .remove("premiumKey").apply();
                    } else {
                        v = v - 20;
                        m.outerB.outerA.me.prefs.edit()
                                .putString("premiumKey", String.valueOf(v))
                                .apply();
                        m.outerB.outerA.me.prefs.edit()
                                .remove("vipKey").apply();
                    }
                }
            } else if (doc.get("vt") != null) {
                long validVip = doc.getDate("vt").getTime();
                // A "vt" date later than getNewestTimestamp yields vipKey "2"; a past date removes
                // vipKey.
                if (validVip > m.outerB.outerA.me.loginHelper.getNewestTimestamp(m.outerB.outerA.me.context).getTime()) {
                    m.outerB.outerA.me.prefs.edit()
                            .putString("vipKey", "2").apply();
                } else {
                    m.outerB.outerA.me.prefs.edit().remove("vipKey").apply();
                }
                m.outerB.outerA.me.prefs.edit().remove("premiumKey").apply();
            } else if (doc.get("vtp") != null) {
                long validPro = doc.getDate("vtp").getTime();
                if (validPro > m.outerB.outerA.me.loginHelper.getNewestTimestamp(m.outerB.outerA.me.context).getTime()) {
                    m.outerB.outerA.me.prefs.edit()
                            .putString("premiumKey", "2").apply();
                } else {
                    m.outerB.outerA.me.prefs.edit()
                            .remove("premiumKey").apply();
                }
                m.outerB.outerA.me.prefs.edit().remove("vipKey").apply();
            } else {
                m.outerB.outerA.me.prefs.edit().remove("vipKey").apply();
                m.outerB.outerA.me.prefs.edit()
                        .remove("premiumKey").apply();
            }
            if (doc.get("p") != null) {
                // Each entry of the "p" map sets heBlockedMe_ plus its key to "yes" when the value
                // is "y" and removes it otherwise. Keys not in the map keep their stored flags. A
                // non-String value fails at equals or at the cast.
                HashMap<String, String> services = (HashMap<String, String>) doc.get("p");
                Objects.requireNonNull(services);
                for (Map.Entry<String, String> entry : services.entrySet()) {
                    if (entry.getValue().equals("y")) {
                        m.outerB.outerA.me.prefs.edit()
                                .putString("heBlockedMe_" + entry.getKey(), "yes").apply();
                    } else {
                        m.outerB.outerA.me.prefs.edit()
                                .remove("heBlockedMe_" + entry.getKey()).apply();
                    }
                }
            }
            // The document value is not stored itself; any non-null introOffer sets the preference
            // to "2".
            if (doc.get("introOffer") != null) {
                m.outerB.outerA.me.prefs.edit().putString("introOffer", "2").apply();
            }
            if (doc.get("fP") != null) {
                String fp = String.valueOf(doc.get("fP"));
                // A percentile of "4" also forces showFeed to "4"; other values leave showFeed as
                // it was. feedPercentile always takes the new value.
                if (fp.equals("4")) {
                    m.outerB.outerA.me.prefs.edit().putString("showFeed", "4").apply();
                }
                m.outerB.outerA.me.prefs.edit().putString("feedPercentile", fp).apply();
            }
        }
    }
