/*
 * Full-screen ad callbacks for the high ad slot: each event is logged, AdManager.highAd is cleared
 * once the ad shows, and a dismissal is reported to the host's AdManager with code 2.
 */
package app.ui;

import android.util.Log;

public class HighAdCallback extends com.google.android.gms.ads.FullScreenContentCallback {
    public final AdManager.AdHost parent;


    public HighAdCallback(AdManager.AdHost parent) {
        this.parent = parent;
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        Log.i("hallo", "Ad was dismissed high.");
        parent.getAdManager().onAdDismissed(2);
    }

    @Override
    public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError adError) {
        Log.i("hallo", "Ad failed to show high.");
    }

    @Override
    public void onAdShowedFullScreenContent() {
        Log.i("hallo", "Ad was shown high.");
        // Clearing the static slot as soon as the ad appears means AdManager no longer holds this
        // shown ad.
        AdManager.highAd = null;
    }
}
