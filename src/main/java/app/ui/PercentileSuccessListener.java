/*
 * On task success, sets "downloadFeedPercentile" to "2" in the application preferences reached
 * through the owning RemoteConfigSuccessListener.
 */
package app.ui;

import com.google.android.gms.tasks.OnSuccessListener;

public class PercentileSuccessListener implements OnSuccessListener {
public final RemoteConfigSuccessListener owner;

@Override
public void onSuccess(Object obj) {
    Void result = (Void) obj;
    owner.application.prefs.edit().putString("downloadFeedPercentile", "2").apply();
}

public PercentileSuccessListener(RemoteConfigSuccessListener remoteConfigSuccessListener) {
    this.owner = remoteConfigSuccessListener;
}
}
