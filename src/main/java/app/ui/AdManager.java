package app.ui;

import android.content.Context;
import android.util.Log;

import com.ixvebex.app.R;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

/**
 * Loads the rewarded videos and hands them out: slot 0 is the normal ad, slot 2 the high one. A
 * loaded ad waits in normalAd / highAd (shared by all screens) until it is shown; its callback
 * then clears it, and a dismissed ad is replaced by a new load.
 */
public class AdManager {
    public static RewardedAd normalAd = null;
    public static RewardedAd highAd = null;
    public final Context context;
    public final AdHost host = new AdHost() {
        @Override
        public AdManager getAdManager() {
            return AdManager.this;
        }
    };

    public interface AdHost {
        AdManager getAdManager();
    }

    public AdManager(Context context) {
        this.context = context;
    }

    public RewardedAd getAd(int slot) {
        return slot == 2 ? highAd : normalAd;
    }

    public void loadAd(final int slot) {
        if (getAd(slot) != null) {
            return;
        }
        String adUnitId = context.getString(slot == 2 ? R.string.ad_unit_high : R.string.ad_unit_normal);
        RewardedAd.load(context, adUnitId, new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(RewardedAd rewardedAd) {
                if (slot == 2) {
                    rewardedAd.setFullScreenContentCallback(new HighAdCallback(host));
                    highAd = rewardedAd;
                } else {
                    rewardedAd.setFullScreenContentCallback(new NormalAdCallback(host));
                    normalAd = rewardedAd;
                }
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                Log.i("hallo", "rewarded ad " + slot + " failed to load");
            }
        });
    }

    public void onAdDismissed(int slot) {
        loadAd(slot);
    }
}
