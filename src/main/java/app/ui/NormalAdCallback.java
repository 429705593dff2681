/*
 * Full-screen ad callbacks for the normal ad slot, built like HighAdCallback: each event is
 * logged, AdManager.normalAd is cleared on show, and a dismissal is reported with code 0.
 */
package app.ui;

import android.util.Log;

public class NormalAdCallback extends com.google.android.gms.ads.FullScreenContentCallback {
    public final AdManager.AdHost parent;


    public NormalAdCallback(AdManager.AdHost parent) {
        this.parent = parent;
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        Log.i("hallo", "Ad was dismissed normal.");
        parent.getAdManager().onAdDismissed(0);
    }

    @Override
    public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError adError) {
        Log.i("hallo", "Ad failed to show normal.");
    }

    @Override
    public void onAdShowedFullScreenContent() {
        Log.i("hallo", "Ad was shown normal.");
        // Clears the static slot as soon as the ad appears, so the shown ad is no longer held
        // there.
        AdManager.normalAd = null;
    }
}
