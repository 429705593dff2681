// Stand-in for AppLovin's AppLovinPrivacySettings: there is no AppLovin SDK here, so the consent
// flag goes nowhere.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinPrivacySettings {
    private AppLovinPrivacySettings() {
    }

    public static void setHasUserConsent(boolean hasUserConsent, Context context) {
    }
}
