package app.ui;

import android.util.Log;

/**
 * Callback for the "high" ad slot. On dismissal it reports slot 2 to the ad manager.
 */
public class HighAdCallback extends d.e.b.c.a.l {
    public final AdManager.AdHost parent;


    public HighAdCallback(AdManager.AdHost parent) {
        this.parent = parent;
    }

    @Override
    public void a() {
        Log.i("hallo", "Ad was dismissed high.");
        parent.getAdManager().onAdDismissed(2);
    }

    @Override
    public void b(d.e.b.c.a.a adError) {
        Log.i("hallo", "Ad failed to show high.");
    }

    @Override
    public void c() {
        Log.i("hallo", "Ad was shown high.");
        // Cleared once the ad is shown, so the static field no longer holds a shown ad.
        AdManager.highAd = null;
    }
}
