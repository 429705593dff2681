// Stand-in for AdMob's AdapterStatus (one mediation adapter's start-up report).
package com.google.android.gms.ads.initialization;

public interface AdapterStatus {
    String getDescription();

    int getLatency();
}
