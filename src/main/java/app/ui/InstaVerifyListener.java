package app.ui;

import app.util.PrefHelper;

import com.google.android.gms.tasks.OnSuccessListener;
import com.ixvebex.app.EarnCoins.InstaSaveHolder;

public class InstaVerifyListener implements OnSuccessListener<Void> {

    public final InstaSaveHolder owner;

    //Konstuktor
    public InstaVerifyListener(InstaSaveHolder holder) {
        owner = holder;
    }

    /**
     * On each success the stored instaName, or "twiqapp" if none, is marked "2" and 250
     * coins are added.
     */
    @Override
    public void onSuccess(Void aVoid) {
        owner.earnCoins.prefs.edit()
                .putString(PrefHelper.newBuilder("insta_")
                        .append(owner.earnCoins.prefs.getString("instaName", "twiqapp"))
                        .toString(), "2")
                .apply();
        owner.earnCoins.helper.addCoins(owner.earnCoins.prefs, owner.earnCoins.coinsLabel, 250);
    }
}
