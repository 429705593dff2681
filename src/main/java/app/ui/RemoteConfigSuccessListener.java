/*
 * Runs after a Remote Config task succeeds and copies a long list of remote parameters into the
 * application's SharedPreferences, one key at a time. Each key goes through a fresh editor handed
 * to PrefHelper.L, K or J together with the remote key and the preference key. Most keys are
 * stored under their own name, but the remote defaultRadius is stored twice. The feed percentile
 * is handled apart: it is copied locally only while no nonzero value is stored, and it may also be
 * written to the user's Firestore settings document, whose outcome goes to two listeners built
 * with this object.
 */
package app.ui;

import android.content.SharedPreferences;

import app.util.PrefHelper;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.firebase.firestore.FirebaseFirestore;
import com.ixvebex.app.MyApplication;

import java.util.HashMap;
import java.util.concurrent.Executor;

public class RemoteConfigSuccessListener implements OnSuccessListener {
    /**
     * Supplies prefs, the SharedPreferences that every value below is written through.
     */
    public final MyApplication application;
    /**
     * Source of every copied value; it is read only inside this callback.
     */
    public final com.google.firebase.remoteconfig.FirebaseRemoteConfig remoteConfig;
    /**
     * Signed-in user whose uid names the Firestore document; it must be non-null whenever the feed
     * percentile upload is reached.
     */
    public final com.google.firebase.auth.FirebaseUser user;

    public RemoteConfigSuccessListener(MyApplication application, com.google.firebase.remoteconfig.FirebaseRemoteConfig remoteConfig, com.google.firebase.auth.FirebaseUser user) {
        this.application = application;
        this.remoteConfig = remoteConfig;
        this.user = user;
    }

    @Override
    public void onSuccess(Object o) {
        final Boolean updated = (Boolean)o;
        // Each parameter gets its own editor from prefs.edit(), and no editor is committed in this
        // method itself; the editor is handed over with the keys.
        final SharedPreferences.Editor maxChatEdit = application.prefs.edit();
        PrefHelper.L(remoteConfig, "maxChat",maxChatEdit, "maxChat");
        final SharedPreferences.Editor maxCDEEdit = application.prefs.edit();
        PrefHelper.L(remoteConfig, "maxCDE",maxCDEEdit, "maxCDE");
        final SharedPreferences.Editor maxRadiusEdit = application.prefs.edit();
        // The radius and delete keys go through K rather than L, so moving a key between groups
        // means switching its helper call as well.
        PrefHelper.K(remoteConfig, "maxRadius",maxRadiusEdit, "maxRadius");
        final SharedPreferences.Editor minRadiusEdit = application.prefs.edit();
        PrefHelper.K(remoteConfig, "minRadius",minRadiusEdit, "minRadius");
        final SharedPreferences.Editor optimalRadiusEdit = application.prefs.edit();
        // The remote defaultRadius is stored here under optimalRadius and again below under
        // defaultRadius, so both preferences are filled from the same remote value.
        PrefHelper.K(remoteConfig, "defaultRadius",optimalRadiusEdit, "optimalRadius");
        final SharedPreferences.Editor defaultRadiusEdit = application.prefs.edit();
        PrefHelper.K(remoteConfig, "defaultRadius",defaultRadiusEdit, "defaultRadius");
        final SharedPreferences.Editor maxAgeEdit = application.prefs.edit();
        PrefHelper.L(remoteConfig, "maxAge",maxAgeEdit, "maxAge");
        final SharedPreferences.Editor minAgeEdit = application.prefs.edit();
        PrefHelper.L(remoteConfig, "minAge",minAgeEdit, "minAge");
        final SharedPreferences.Editor waitCDEEdit = application.prefs.edit();
        PrefHelper.L(remoteConfig, "waitCDE",waitCDEEdit, "waitCDE");
        final SharedPreferences.Editor waitMailEdit = application.prefs.edit();
        PrefHelper.L(remoteConfig, "waitMail",waitMailEdit, "waitMail");
        final SharedPreferences.Editor inviteChatEdit = application.prefs.edit();
        PrefHelper.L(remoteConfig, "inviteChat", inviteChatEdit, "inviteChat");
        final SharedPreferences.Editor inviteCDEEdit = application.prefs.edit();
        PrefHelper.L(remoteConfig, "inviteCDE", inviteCDEEdit, "inviteCDE");
        final SharedPreferences.Editor schutzDEEdit = application.prefs.edit();
        // From here the rule, SKU, support, link and instaName keys are passed to J.
        PrefHelper.J(remoteConfig, "schutzDE",schutzDEEdit, "schutzDE");
        final SharedPreferences.Editor schutzENEdit = application.prefs.edit();
        PrefHelper.J(remoteConfig, "schutzEN",schutzENEdit, "schutzEN");
        final SharedPreferences.Editor regelDEEdit = application.prefs.edit();
        PrefHelper.J(remoteConfig, "regelDE",regelDEEdit, "regelDE");
        final SharedPreferences.Editor regelENEdit = application.prefs.edit();
        PrefHelper.J(remoteConfig, "regelEN",regelENEdit, "regelEN");
        final SharedPreferences.Editor vipSKUandroidmonthEdit = application.prefs.edit();
        PrefHelper.J(remoteConfig, "vipSKUandroidmonth",vipSKUandroidmonthEdit, "vipSKUandroidmonth");
        final SharedPreferences.Editor vipSKUandroid6monthsEdit = application.prefs.edit();
        PrefHelper.J(remoteConfig, "vipSKUandroid6months",vipSKUandroid6monthsEdit, "vipSKUandroid6months");
        final SharedPreferences.Editor vipSKUandroidyearEdit = application.prefs.edit();
        PrefHelper.J(remoteConfig, "vipSKUandroidyear",vipSKUandroidyearEdit, "vipSKUandroidyear");
        final SharedPreferences.Editor supportMailEdit = application.prefs.edit();
        PrefHelper.J(remoteConfig, "supportMail",supportMailEdit, "supportMail");
        final SharedPreferences.Editor linkDEEdit = application.prefs.edit();
        PrefHelper.J(remoteConfig, "linkDE",linkDEEdit, "linkDE");
        final SharedPreferences.Editor linkENEdit = application.prefs.edit();
        PrefHelper.J(remoteConfig, "linkEN",linkENEdit, "linkEN");
        final SharedPreferences.Editor linkFREdit = application.prefs.edit();
        PrefHelper.J(remoteConfig, "linkFR",linkFREdit, "linkFR");
        final SharedPreferences.Editor deleteTotalEdit = application.prefs.edit();
        PrefHelper.K(remoteConfig, "deleteTotal",deleteTotalEdit, "deleteTotal");
        final SharedPreferences.Editor deleteTodayEdit = application.prefs.edit();
        PrefHelper.K(remoteConfig, "deleteToday",deleteTodayEdit, "deleteToday");
        final SharedPreferences.Editor deleteTwoDaysEdit = application.prefs.edit();
        PrefHelper.K(remoteConfig, "deleteTwoDays",deleteTwoDaysEdit, "deleteTwoDays");
        final SharedPreferences.Editor deleteThreeDaysEdit = application.prefs.edit();
        PrefHelper.K(remoteConfig, "deleteThreeDays",deleteThreeDaysEdit, "deleteThreeDays");
        final SharedPreferences.Editor deleteWeekEdit = application.prefs.edit();
        PrefHelper.K(remoteConfig, "deleteWeek",deleteWeekEdit, "deleteWeek");
        final SharedPreferences.Editor deleteMonthEdit = application.prefs.edit();
        PrefHelper.K(remoteConfig, "deleteMonth",deleteMonthEdit, "deleteMonth");
        final SharedPreferences.Editor instaNameEdit = application.prefs.edit();
        PrefHelper.J(remoteConfig, "instaName",instaNameEdit, "instaName");
        final SharedPreferences.Editor requestPriceEdit = application.prefs.edit();
        PrefHelper.L(remoteConfig, "requestPrice",requestPriceEdit, "requestPrice");
        final SharedPreferences.Editor maxLoadIntEdit = application.prefs.edit();
        PrefHelper.L(remoteConfig, "maxLoadInt",maxLoadIntEdit, "maxLoadInt");
        final SharedPreferences.Editor premiumSKUandroidweekEdit = application.prefs.edit();
        PrefHelper.J(remoteConfig, "premiumSKUandroidweek",premiumSKUandroidweekEdit, "premiumSKUandroidweek");
        final SharedPreferences.Editor premiumSKUandroidmonthEdit = application.prefs.edit();
        PrefHelper.J(remoteConfig, "premiumSKUandroidmonth",premiumSKUandroidmonthEdit, "premiumSKUandroidmonth");
        final SharedPreferences.Editor premiumSKUandroid6monthsEdit = application.prefs.edit();
        PrefHelper.J(remoteConfig, "premiumSKUandroid6months",premiumSKUandroid6monthsEdit, "premiumSKUandroid6months");

        // A missing feedPercentile reads as "0", so the remote value is copied only while the
        // stored value is absent or still "0"; once it is nonzero, this branch is skipped.
        if(application.prefs.getString("feedPercentile", "0").equals("0")) {
            final SharedPreferences.Editor feedPercentileEdit = application.prefs.edit();
            PrefHelper.J(remoteConfig, "feedPercentile",feedPercentileEdit, "feedPercentile");
        }

        // The upload is skipped once downloadFeedPercentile equals "2"; any other stored value,
        // including the default "0", lets it proceed.
        if(!application.prefs.getString("downloadFeedPercentile","0").equals("2")) {
            // A remote feedPercentile of "0" is never uploaded.
            if (!remoteConfig.getValue("feedPercentile").asString().equals("0")) {
                HashMap data = new HashMap();
                // A stored showFeed of "4" overrides the remote value: with showFeed "4" and
                // remote "2", fP is written as "4"; otherwise the remote string is written
                // unchanged.
                data.put("fP", !application.prefs.getString("showFeed","0").equals("4") ? remoteConfig.getValue("feedPercentile").asString() : "4");
                // Writes to h/<uid>/s/fP; set without merge options replaces the document's whole
                // contents.
                Task<Void> settingsTask = FirebaseFirestore.getInstance().collection("h").document(user.getUid()).collection("s").document("fP").set(data);
                // Both listeners are called on the main thread and are constructed with this
                // object.
                Executor mainExecutor = TaskExecutors.MAIN_THREAD;
                settingsTask.addOnSuccessListener(mainExecutor, new PercentileSuccessListener(this));
                settingsTask.addOnFailureListener(mainExecutor, new FeedPercentileFailureListener(this));
            }
        }
        final SharedPreferences.Editor editVerifyAllowed = application.prefs.edit();
        // verifyAllowed is copied last, right after the upload starts and without waiting for it
        // to finish.
        PrefHelper.J(remoteConfig, "verifyAllowed",editVerifyAllowed, "verifyAllowed");
    }
}
